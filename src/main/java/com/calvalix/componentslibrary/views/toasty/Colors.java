/*
 * Colors as six-digit #RRGGBB strings: a set of status shades plus primary, secondary and text
 * colors.
 */
package com.calvalix.componentslibrary.views.toasty;

public interface Colors
{
    String SUCCESS = "#338542";
    String DANGER = "#922A32";
    String INFO = "#2C8F9D";
    String WARNING = "#C49919";
    String LIGHT = "#F8F9FA";
    String DARK = "#23272B";

    String PRIMARY = "#1866B9";
    String SECONDARY = "#5A6268";
    String DANGER2 = "#FF0000";
    String TEXT_COLOR = "#ffffff";
    String DARK_TEXT = "#000000";

}
