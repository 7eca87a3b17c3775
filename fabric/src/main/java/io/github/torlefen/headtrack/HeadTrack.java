/*
 * Holds the mod identifier and the shared logger; the private constructor throws, so the class is
 * never instantiated.
 */
package io.github.torlefen.headtrack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeadTrack {

    public static final String MOD_ID = "headtrack";
    public static final Logger LOGGER = LoggerFactory.getLogger("HeadTrack");

    private HeadTrack() {
        throw new UnsupportedOperationException();
    }
}
