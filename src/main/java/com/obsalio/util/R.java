package com.obsalio.util;

import android.content.Context;

import java.lang.reflect.Field;

/** 资源 id: init 时按名称从宿主包中查出 (不依赖 aapt 生成的 R, 便于并入游戏包) */
public final class R {
    public static final class string {
        public static int download_failed, follow_us_title, login_empty, login_error, login_failure,
                network_tip, pay_price_format, quick_login_tip, safety_tip_title, sms_get_code,
                tip_invalid_amount, tip_need_activation, tip_need_security, tip_not_logged_in,
                tip_pay_need_activation, update_tip_message, update_tip_title;
    }

    public static final class layout {
        public static int dialog_confirm, dialog_info, float_view, fragment_exit, fragment_follow_us,
                fragment_login, fragment_pay;
    }

    public static final class id {
        public static int back_button, close_button, dialog_message, dialog_negative, dialog_positive,
                dialog_title, exit_cancel, exit_confirm, exit_content, exit_logo, float_container,
                float_icon, float_item_one, float_item_one_icon, float_item_two, float_item_two_icon,
                float_item_three, float_item_three_icon, float_item_four, float_item_four_icon,
                float_item_five, float_item_five_icon, float_menu, follow_button, header_image,
                info_content, info_title, login_button, login_password, login_user, pay_button,
                pay_name, pay_price, qr_image, register_button, title_text;
    }

    public static final class drawable {
        public static int download_icon, float_icon, image_placeholder;
    }

    public static final class color {
        public static int sms_button_disabled, sms_button_enabled;
    }

    public static final class style {
        public static int pay_theme;
    }

    public static void init(Context context) {
        String pkg = context.getPackageName();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                try {
                    f.setInt(null, context.getResources().getIdentifier(f.getName(), type.getSimpleName(), pkg));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
