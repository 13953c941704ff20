package kr.co.fenrirex.setopupdater;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class color {
        private color() {}
        public static int white = 2131034866;
        public static int black = 2131034149;
        public static int bg_base = 2131034147;
        public static int bg_surface = 2131034148;
        public static int text_primary = 2131034861;
        public static int text_secondary = 2131034862;
        public static int text_tertiary = 2131034863;
        public static int accent_primary = 2131034139;
        public static int accent_primary_pressed = 2131034140;
        public static int divider = 2131034208;
        public static int chip_neutral_bg = 2131034163;
        public static int chip_success_bg = 2131034164;
        public static int chip_warning_bg = 2131034165;
        public static int chip_error_bg = 2131034162;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_button_primary = 2131165306;
        public static int bg_button_disabled = 2131165305;
        public static int bg_chip_neutral = 2131165308;
        public static int bg_chip_success = 2131165309;
        public static int bg_chip_warning = 2131165310;
        public static int bg_chip_error = 2131165307;
        public static int bg_dot_success = 2131165313;
        public static int bg_dot_neutral = 2131165312;
        public static int bg_dot_error = 2131165311;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int item_app = 2131427373;
    }

    public static final class id {
        private id() {}
        public static int header = 2131230930;
        public static int brand = 2131230820;
        public static int title = 2131231194;
        public static int subtitle = 2131231161;
        public static int recycler = 2131231088;
        public static int progress = 2131231082;
        public static int appName = 2131230800;
        public static int packageId = 2131231064;
        public static int statusChip = 2131231156;
        public static int versionRow = 2131231217;
        public static int versionInstalled = 2131231215;
        public static int versionLatest = 2131231216;
        public static int primaryAction = 2131231081;
        public static int rootStatus = 2131231096;
        public static int refreshButton = 2131231089;
        public static int rustdeskSetupButton = 2131231099;
        public static int monitorToggle = 2131230994;
        public static int autoUpdateLabel = 2131230808;
        public static int divider = 2131230880;
        public static int versionBadge = 2131231214;
        public static int lastSynced = 2131230955;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689502;
        public static int app_title = 2131689504;
        public static int app_subtitle = 2131689503;
        public static int refresh = 2131689637;
        public static int rustdesk_setup = 2131689641;
        public static int rustdesk_setup_applying = 2131689642;
        public static int monitor_start = 2131689566;
        public static int monitor_stop = 2131689567;
        public static int auto_update_on = 2131689507;
        public static int auto_update_off = 2131689506;
        public static int version_not_installed = 2131689656;
        public static int version_installed_fmt = 2131689654;
        public static int version_latest_fmt = 2131689655;
        public static int last_synced_never = 2131689527;
        public static int last_synced_fmt = 2131689526;
        public static int action_install = 2131689499;
        public static int action_update = 2131689500;
        public static int status_installed = 2131689650;
        public static int status_not_installed = 2131689651;
        public static int status_update_available = 2131689652;
        public static int root_ok = 2131689640;
        public static int root_missing = 2131689639;
        public static int root_checking = 2131689638;
        public static int sync_failed_fmt = 2131689653;
        public static int queue_download_fmt = 2131689636;
        public static int no_apk_url = 2131689630;
    }

    public static final class integer {
        private integer() {}
        public static int grid_span = 2131296264;
    }

    public static final class style {
        private style() {}
        public static int Theme_Setopupdater = 2131755633;
    }
}
