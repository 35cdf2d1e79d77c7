package com.lantario.idlegym.us.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int splash = 2131099823;

        private drawable() {
        }
    }

    public static final class style {
        public static final int PelnotraTheme = 2131624301;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131755009;

        private xml() {
        }
    }
}
