/*
 * Stand-in for the TextDrawable library's ColorGenerator (com.amulyakhare.textdrawable.util):
 * written for this project, not the real library. MATERIAL hands out random tile colours from
 * a fixed Material-style palette.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Picks tile colours from a palette. */
public class ColorGenerator {

    /** Mid-tone Material palette colours, dark enough for white text. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
            0xff2196f3, 0xff0288d1, 0xff0097a7, 0xff009688, 0xff43a047,
            0xff689f38, 0xffef6c00, 0xfff4511e, 0xff795548, 0xff607d8b));

    private final List<Integer> colors;
    private final Random random = new Random();

    private ColorGenerator(List<Integer> colors) {
        this.colors = Collections.unmodifiableList(colors);
    }

    /** One of the palette's colours (ARGB), chosen at random. */
    public int getRandomColor() {
        synchronized (random) {
            return colors.get(random.nextInt(colors.size()));
        }
    }
}
