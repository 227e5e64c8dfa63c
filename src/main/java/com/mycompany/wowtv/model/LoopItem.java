/*
 * Mutable grid cell for the category grid: picture, label and index.
 */
package com.mycompany.wowtv.model;

public class LoopItem {
    public String img;
    public String name;
    public int pos;
}
