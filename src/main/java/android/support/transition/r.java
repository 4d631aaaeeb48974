package android.support.transition;

public final class r {

    public static final class Id {

        public static final int action_container = 2131296274;

        public static final int action_divider = 2131296276;

        public static final int action_image = 2131296277;

        public static final int action_text = 2131296283;

        public static final int actions = 2131296284;

        public static final int async = 2131296300;

        public static final int blocking = 2131296305;

        public static final int chronometer = 2131296320;

        public static final int forever = 2131296409;

        public static final int ghost_view = 2131296422;

        public static final int icon = 2131296427;

        public static final int icon_group = 2131296428;

        public static final int info = 2131296436;

        public static final int italic = 2131296444;

        public static final int line1 = 2131296463;

        public static final int line3 = 2131296464;

        public static final int normal = 2131296514;

        public static final int notification_background = 2131296515;

        public static final int notification_main_column = 2131296516;

        public static final int notification_main_column_container = 2131296517;

        public static final int parent_matrix = 2131296533;

        public static final int right_icon = 2131296552;

        public static final int right_side = 2131296553;

        public static final int save_image_matrix = 2131296554;

        public static final int save_non_transition_alpha;

        public static final int save_scale_type = 2131296556;

        public static final int tag_transition_group = 2131296618;

        public static final int text = 2131296619;

        public static final int text2 = 2131296621;

        public static final int time = 2131296629;

        public static final int title = 2131296630;

        public static final int transition_current_scene;

        public static final int transition_layout_save;

        public static final int transition_position = 2131296641;

        public static final int transition_scene_layoutid_cache = 2131296642;

        public static final int transition_transform = 2131296643;

        static {
            save_non_transition_alpha = 2131296555;
            transition_current_scene = 2131296639;
            transition_layout_save = 2131296640;
        }
    }
}
