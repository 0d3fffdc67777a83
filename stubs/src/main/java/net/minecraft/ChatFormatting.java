// Stand-in for the game's ChatFormatting: the one colour the HUD's tooltip names.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
