// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.components;

/** The chart's description text (none is drawn by this stand-in's charts unless enabled with text). */
public class Description extends ComponentBase {
}
