/*
 * Holds one named component with its long and short names and type tags; every field starts empty
 * rather than null.
 */
package com.ralretra.weatherwidget.models.CurrentLocation;

import java.util.ArrayList;

public class Components {

    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
