package com.mycompany.wowtv.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class GenericUtils {

    /**
     * The rule LoginActivity applies: only letters, digits, '@', '.', '_' and '-', at least 3
     * characters long; null or empty input is rejected.
     */
    private static final Pattern USUARIO_PATTERN = Pattern.compile("^[a-zA-Z\\d@._-]{3,}$");

    public static boolean isValidUsuario(String usuario) {
        return !TextUtils.isEmpty(usuario) && USUARIO_PATTERN.matcher(usuario).matches();
    }
}
