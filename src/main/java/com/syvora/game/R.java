package com.syvora.game;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int splash_icon = 2131165299;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int icon = 2131492867;
    public static int icon_background = 2131492868;
    public static int icon_foreground = 2131492869;
    public static int icon_monochrome = 2131492870;
  }

  public static final class string {
    private string() {}
    public static int godot_project_name_string = 2131558444;
  }

  public static final class style {
    private style() {}
    public static int GodotAppMainTheme = 2131624107;
    public static int GodotAppSplashTheme = 2131624108;
  }
}
