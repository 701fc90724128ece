package com.belvino.cabbagesdk.base;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}

        /**
         * aapt resource value: @0x7f060060
         */
        public static final int cbg_layout_shape = 0x7f060060;

        /**
         * aapt resource value: @0x7f060061
         */
        public static final int cbg_sdk_cancel_btn = 0x7f060061;

        /**
         * aapt resource value: @0x7f060062
         */
        public static final int cbg_sdk_confirm_btn = 0x7f060062;

        /**
         * aapt resource value: @0x7f060064
         */
        public static final int cbg_sdk_loading = 0x7f060064;

        /**
         * aapt resource value: @0x7f060065
         */
        public static final int cbg_sdk_progress = 0x7f060065;
    }
    public static final class id {
        private id() {}

        /**
         * aapt resource value: @0x7f070078
         */
        public static final int cbg_sdk_cancel = 0x7f070078;

        /**
         * aapt resource value: @0x7f070079
         */
        public static final int cbg_sdk_confirm = 0x7f070079;

        /**
         * aapt resource value: @0x7f07007a
         */
        public static final int cbg_sdk_msg = 0x7f07007a;

        /**
         * aapt resource value: @0x7f0700b9
         */
        public static final int huchi_progressBar1 = 0x7f0700b9;

        /**
         * aapt resource value: @0x7f0700ba
         */
        public static final int huchi_sdk_progress_msg = 0x7f0700ba;
    }
    public static final class layout {
        private layout() {}

        /**
         * aapt resource value: @0x7f0a0024
         */
        public static final int cbg_sdk_dialog = 0x7f0a0024;

        /**
         * aapt resource value: @0x7f0a0025
         */
        public static final int cbg_sdk_progress_dialog = 0x7f0a0025;
    }
    public static final class string {
        private string() {}

        /**
         * aapt resource value: @0x7f0c0030
         */
        public static final int cbg_help = 0x7f0c0030;

        /**
         * aapt resource value: @0x7f0c0031
         */
        public static final int cbg_quit = 0x7f0c0031;
    }
    public static final class style {
        private style() {}

        /**
         * aapt resource value: @0x7f0d0163
         */
        public static final int cbg_sdk_dialog = 0x7f0d0163;
    }
}
