package com.sp.adstm;

public final class R {
    private R() {}
    public static final class id {
        private id() {}

        public static final int applog_tag_ignore = 0x7f070291;
        public static final int applog_tag_view_exposure_observe_flag = 0x7f070292;
        public static final int applog_tag_view_id = 0x7f070293;
        public static final int applog_tag_view_name = 0x7f070294;
        public static final int text_tip = 0x7f070191;
    }

    public static final class layout {
        private layout() {}

        public static final int applog_activity_simulate = 0x7f0a0089;
    }

    public static final class style {
        private style() {}

        public static final int TranslucentTheme = 0x7f0d02a8;
    }
}
