// Stand-in for the native MTEE render engine's editable text of a layer: the text and style set on it.
package com.renvozo.mtee.interaction;

public class MTEETextInteraction {
    public String text = "";
    public boolean editable = true;
}
