package com.cyvivik.feedget.rating;

public final class R {

    public static final class color {
        public static final int bkg_crouton = 2131165282;
    }

    public static final class dimen {
        public static final int rating_renderer_crouton_min_height = 2131361890;
        public static final int space_std = 2131361838;
    }

    public static final class id {
        public static final int bt_never = 2131427556;
        public static final int bt_not_now = 2131427557;
        public static final int bt_rate = 2131427558;
        public static final int close_bt = 2131427592;
        public static final int ll_actions = 2131427554;
        public static final int message = 2131427553;
        public static final int message_txt = 2131427591;
        public static final int tv_error_message = 2131427555;
    }

    public static final class layout {
        public static final int fragment_rating_renderer_dialog = 2130903127;
        public static final int rating_renderer_crouton_layout = 2130903148;
    }

    public static final class string {
        public static final int close_content_description = 2131099816;
        public static final int message = 2131099817;
        public static final int never = 2131099818;
        public static final int no_amazon_app_store_found = 2131099815;
        public static final int no_play_store_found = 2131099814;
        public static final int not_now = 2131099819;
        public static final int rate = 2131099714;
    }
}
