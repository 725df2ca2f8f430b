package com.valdazo.fs.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int close=0x7f060003;
        public static final int crashContent=0x7f060001;
        public static final int crashTitle=0x7f060000;
        public static final int game_gl_surfaceview=0x7f060005;
        public static final int m_mediaSurface=0x7f060006;
        public static final int report=0x7f060002;
        public static final int textField=0x7f060004;
    }
    public static final class layout {
        public static final int crashhandler=0x7f030000;
        public static final int game=0x7f030001;
        public static final int videoview=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int caughtException=0x7f040005;
        public static final int exit=0x7f040001;
        public static final int exit_description=0x7f040002;
        public static final int no=0x7f040004;
        public static final int report=0x7f040007;
        public static final int send_log=0x7f040006;
        public static final int yes=0x7f040003;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f050000;
    }
}
