package net.simonvt.widget;

public final class R {

    public static final class attr {
        public static final int flingable = 2130772172;
        public static final int numberPickerDownButtonStyle = 2130772169;
        public static final int numberPickerInputTextStyle = 2130772170;
        public static final int numberPickerStyle = 2130772167;
        public static final int numberPickerUpButtonStyle = 2130772168;
        public static final int selectionDivider = 2130772173;
        public static final int selectionDividerHeight = 2130772174;
        public static final int solidColor = 2130772171;
    }

    public static final class drawable {
        public static final int np_numberpicker_down_btn_holo_dark = 2130837935;
        public static final int np_numberpicker_down_btn_holo_light = 2130837936;
        public static final int np_numberpicker_down_disabled_focused_holo_dark = 2130837937;
        public static final int np_numberpicker_down_disabled_focused_holo_light = 2130837938;
        public static final int np_numberpicker_down_disabled_holo_dark = 2130837939;
        public static final int np_numberpicker_down_disabled_holo_light = 2130837940;
        public static final int np_numberpicker_down_focused_holo_dark = 2130837941;
        public static final int np_numberpicker_down_focused_holo_light = 2130837942;
        public static final int np_numberpicker_down_longpressed_holo_dark = 2130837943;
        public static final int np_numberpicker_down_longpressed_holo_light = 2130837944;
        public static final int np_numberpicker_down_normal_holo_dark = 2130837945;
        public static final int np_numberpicker_down_normal_holo_light = 2130837946;
        public static final int np_numberpicker_down_pressed_holo_dark = 2130837947;
        public static final int np_numberpicker_down_pressed_holo_light = 2130837948;
        public static final int np_numberpicker_selection_divider = 2130837949;
        public static final int np_numberpicker_up_btn_holo_dark = 2130837950;
        public static final int np_numberpicker_up_btn_holo_light = 2130837951;
        public static final int np_numberpicker_up_disabled_focused_holo_dark = 2130837952;
        public static final int np_numberpicker_up_disabled_focused_holo_light = 2130837953;
        public static final int np_numberpicker_up_disabled_holo_dark = 2130837954;
        public static final int np_numberpicker_up_disabled_holo_light = 2130837955;
        public static final int np_numberpicker_up_focused_holo_dark = 2130837956;
        public static final int np_numberpicker_up_focused_holo_light = 2130837957;
        public static final int np_numberpicker_up_longpressed_holo_dark = 2130837958;
        public static final int np_numberpicker_up_longpressed_holo_light = 2130837959;
        public static final int np_numberpicker_up_normal_holo_dark = 2130837960;
        public static final int np_numberpicker_up_normal_holo_light = 2130837961;
        public static final int np_numberpicker_up_pressed_holo_dark = 2130837962;
        public static final int np_numberpicker_up_pressed_holo_light = 2130837963;
    }

    public static final class id {
        public static final int np_decrement = 2131427589;
        public static final int np_increment = 2131427587;
        public static final int np_numberpicker_input = 2131427588;
    }

    public static final class integer {
        public static final int np_config_longAnimTime = 2131230730;
    }

    public static final class layout {
        public static final int number_picker = 2130903145;
    }

    public static final class string {
        public static final int np_number_picker_decrement_button = 2131099764;
        public static final int np_number_picker_increment_button = 2131099763;
        public static final int np_number_picker_increment_scroll_action = 2131099762;
        public static final int np_number_picker_increment_scroll_mode = 2131099761;
    }

    public static final class style {
        public static final int NPSampleTheme = 2131034298;
        public static final int NPSampleTheme_Light = 2131034299;
        public static final int NPWidget = 2131034300;
        public static final int NPWidget_EditText = 2131034309;
        public static final int NPWidget_Holo_EditText = 2131034308;
        public static final int NPWidget_Holo_EditText_NumberPickerInputText = 2131034307;
        public static final int NPWidget_Holo_ImageButton = 2131034312;
        public static final int NPWidget_Holo_ImageButton_NumberPickerDownButton = 2131034311;
        public static final int NPWidget_Holo_ImageButton_NumberPickerUpButton = 2131034310;
        public static final int NPWidget_Holo_Light_EditText_NumberPickerInputText = 2131034304;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 2131034306;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 2131034305;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131034303;
        public static final int NPWidget_Holo_NumberPicker = 2131034302;
        public static final int NPWidget_ImageButton = 2131034313;
        public static final int NPWidget_NumberPicker = 2131034301;
    }

    public static final class styleable {
        public static final int[] NumberPicker = {16842948, 16842976, 16843039, 16843040, 16843071, 16843072, R.attr.solidColor, R.attr.flingable, R.attr.selectionDivider, R.attr.selectionDividerHeight};
        public static final int NumberPicker_android_fadingEdgeLength = 1;
        public static final int NumberPicker_android_maxHeight = 3;
        public static final int NumberPicker_android_maxWidth = 2;
        public static final int NumberPicker_android_minHeight = 5;
        public static final int NumberPicker_android_minWidth = 4;
        public static final int NumberPicker_android_orientation = 0;
        public static final int NumberPicker_flingable = 7;
        public static final int NumberPicker_selectionDivider = 8;
        public static final int NumberPicker_selectionDividerHeight = 9;
        public static final int NumberPicker_solidColor = 6;
    }
}
