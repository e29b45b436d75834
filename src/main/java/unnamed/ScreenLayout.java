/*
 * Static screen and menu sizes in pixels; the menu is half the screen each way.
 */
package unnamed;

public final class ScreenLayout {
    // 常量
    public static int screenWidth = 176;
    public static int screenHeight = 208;

    public static int menuWidth = 88;
    public static int menuHeight = 104;

    public static int offsetX;
    public static int offsetY;
}
