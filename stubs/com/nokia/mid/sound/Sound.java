/*
 * Stand-in for the Nokia sound API's Sound, the phone's speaker, which no package registry serves.
 * A plain stand-in: the tone is accepted and nothing is played.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(int frequency, long duration) {
    }

    public void init(int frequency, long duration) {
    }

    public void play(int loops) {
    }
}
