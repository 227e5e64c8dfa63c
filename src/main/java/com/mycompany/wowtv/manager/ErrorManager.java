/*
 * Shows error text in modal alert dialogs, in one of two forms. The HTML form centers the text and
 * puts each semicolon-separated part on its own line; the other form shows the text unchanged.
 * Both dialogs use the translucent style and give focus to the accept button, which only dismisses
 * the dialog.
 */
package com.mycompany.wowtv.manager;

import android.app.AlertDialog;
import android.content.Context;

import androidx.core.text.HtmlCompat;

import com.mycompany.wowtv.R;

public class ErrorManager {

    public static String strToHtmlstr(String error_str) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p style=\"text-align:center\">");
        String[] lines = error_str.split(";");
        for (String line : lines) {
            sb.append(line).append("<br>");
        }
        // Removes the 4-character <br> left after the last part, so a;b becomes the centered
        // paragraph a<br>b. error_str must be non-null because split is called on it.
        sb = new StringBuilder(sb.substring(0, sb.length() - 4));
        sb.append("</p>");
        return sb.toString();
    }

    public static void showHtmlError(Context context, String error_message){
        new AlertDialog.Builder(context, R.style.TranslucentDialog).
                setTitle("").
                setMessage(HtmlCompat.fromHtml(strToHtmlstr(error_message), HtmlCompat.FROM_HTML_MODE_LEGACY)).
                setPositiveButton(context.getString(R.string.dialog_accept), (dialog, whichButton) -> {
                    dialog.dismiss();
                }).show()
                .getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    public static void showNohtmlError(Context context, String error_message){
        new AlertDialog.Builder(context, R.style.TranslucentDialog).
                setTitle("").
                setMessage(error_message).
                setPositiveButton(context.getString(R.string.dialog_accept), (dialog, whichButton) -> {
                    dialog.dismiss();
                }).show()
                .getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }
}
