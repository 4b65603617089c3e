/*
 * Shows a full-screen popup with a consent text holding two tappable links and two buttons. The
 * buttons call the grant or deny method of the listener given to setPopPermissionActionListener,
 * and each link opens the URL that UrlUtil resolved at construction. The manifest channel value
 * also decides whether the icon is replaced.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.library.feature_util.Util;

import java.util.Locale;

public class PopPermission extends PopupWindow {
    private final Context mContext;
    private final String termOfUseUrl;
    private final String privacyPolicyUrl;
    private IPopPermissionActionListener iPopPermissionActionListener;

    public PopPermission(Context context) {
        mContext = context;
        // URLs are resolved once here, so a later change in what UrlUtil returns does not reach an
        // existing popup.
        termOfUseUrl = UrlUtil.getTermOfUse(mContext);
        privacyPolicyUrl = UrlUtil.getPrivacyPolicy(mContext);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_permission, null);
        setContentView(contentView);
        // With clipping off, the MATCH_PARENT window is not clipped to the screen bounds.
        setClippingEnabled(false);

        TextView tvContent = contentView.findViewById(R.id.tv_content);
        initTvContent(context, tvContent);
        TextView tvPermissionAccess = contentView.findViewById(R.id.tv_permission_access);
        TextView tvPermissionDeny = contentView.findViewById(R.id.tv_permission_deny);

        // Taps before a listener is set are ignored, and the popup does not dismiss itself on
        // either button.
        tvPermissionAccess.setOnClickListener(v -> {
            if (iPopPermissionActionListener != null) {
                iPopPermissionActionListener.onPermissionGrant();
            }
        });
        tvPermissionDeny.setOnClickListener(v -> {
            if (iPopPermissionActionListener != null) {
                iPopPermissionActionListener.onPermissionDeny();
            }
        });
        ImageView ivIcon = contentView.findViewById(R.id.iv_icon);
        String channelName = Util.getValueFromManifest(context, "CHANNEL_NAME", String.class);
        // equalsIgnoreCase on the literal returns false for a null channel, so a missing manifest
        // value keeps the layout's icon.
        if("oppo_ms".equalsIgnoreCase(channelName)){
            ivIcon.setImageResource(R.drawable.app_icon);
        }
    }

    public void setPopPermissionActionListener(IPopPermissionActionListener iPopPermissionActionListener) {
        this.iPopPermissionActionListener = iPopPermissionActionListener;
    }

    public void show(View parent) {
        // Placed at offset 0,0 with no gravity so the full-size window covers the parent's window.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public interface IPopPermissionActionListener {
        void onPermissionGrant();

        void onPermissionDeny();
    }


    private void initTvContent(Context context, TextView tvContent) {
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        String appName = context.getString(R.string.app_name);
        // The app name is supplied twice because the format string takes two arguments.
        String message = String.format(Locale.CHINA,context.getResources().getString(R.string.permission_content), appName, appName);
        final String PRIVACY_POLICY_STR = "《隐私政策》";
        // Both marker strings must occur in the formatted text; a missing one makes indexOf return
        // -1 and gives setSpan an invalid start.
        int leftIndex = message.indexOf(PRIVACY_POLICY_STR);
        // The end index is exclusive: a marker found at 10 with length 6 spans 10 to 16.
        int rightIndex = leftIndex + PRIVACY_POLICY_STR.length();

        final String TERM_OF_USE_STR = "《服务协议》";
        int leftIndex2 = message.indexOf(TERM_OF_USE_STR);
        int rightIndex2 = leftIndex2 + TERM_OF_USE_STR.length();

        SpannableString msp = new SpannableString(message);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Any exception from parsing or starting the viewer, such as no activity handling
                // the URL, is swallowed, so the tap does nothing.
                try {
                    Uri uri = Uri.parse(privacyPolicyUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan below.
                ds.setUnderlineText(false);
            }
        }, leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#276DFC")), leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(termOfUseUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, leftIndex2, rightIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), leftIndex2, rightIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.append(msp);
        tvContent.setText(spanText);
        // LinkMovementMethod is what makes the ClickableSpans react to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
