package com.prilevan.keyboard;

/**
 * Resource identifiers for the keyboard app.
 */
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_hava_keyboard = 0x7f07008f;
    }

    public static final class id {
        private id() {}
        public static int keyboard_test_input = 0x7f0800cb;
    }

    public static final class raw {
        private raw() {}
        public static int ce_words = 0x7f0e0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int ime_name = 0x7f0f0038;
        public static int subtype_chechen_cyrillic = 0x7f0f00ab;
        public static int beta_description = 0x7f0f001e;
        public static int select_keyboard = 0x7f0f00a7;
        public static int enable_keyboard = 0x7f0f0030;
        public static int test_hint = 0x7f0f00ac;

    }

    public static final class style {
        private style() {}
        public static int Theme_ChechenKeyboard = 0x7f100221;
    }

    public static final class xml {
        private xml() {}
        public static int method = 0x7f120000;
    }

    public static final class color {
        private color() {}
        public static int emerald_primary      = 0x7f050059;
        public static int emerald_primary_dark = 0x7f05005a;
        public static int surface_bg           = 0x7f0502ff;
    }

}
