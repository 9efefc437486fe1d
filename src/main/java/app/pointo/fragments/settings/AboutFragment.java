/*
 * Shows an about screen whose buttons open external links. The web and Facebook buttons are
 * handled in onClick, while the Instagram button and the separate action button both open the same
 * Instagram profile. For Instagram, an intent pinned to the Instagram app is used when an
 * installed activity resolves it; otherwise an unpinned view intent that a browser can handle is
 * used. The Facebook link takes a deep-link form chosen from the installed Facebook app's version
 * code, or the plain web URL when that app is absent.
 */
package app.pointo.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.pointo.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View content = inflater.inflate(R.layout.fragment_about, container, false);

        content.findViewById(R.id.about_action_web).setOnClickListener(this);
        content.findViewById(R.id.about_action_facebook).setOnClickListener(this);
        content.findViewById(R.id.about_action_instagram).setOnClickListener(this);
        // The action button goes straight to openInstagram, which returns early when the fragment
        // has no context.
        content.findViewById(R.id.about_action_button).setOnClickListener(this::onActionButtonClicked);

        return content;
    }

    private void onActionButtonClicked(View view) {
        openInstagram();
    }

    @Override
    public void onClick(View view) {
        // Any exception from building or starting an intent is dropped here, so a tap that no app
        // can handle does nothing instead of crashing.
        try {
            if (view.getId() == R.id.about_action_web) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.app-homepage.example"));
                startActivity(intent);
            } else if (view.getId() == R.id.about_action_instagram) {
                Uri uri = Uri.parse("https://www.instagram.com/example.profile");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package makes the link open in the Instagram app; canHandleIntent is
                // checked first so startActivity is never given a package that resolves nothing.
                intent.setPackage("com.instagram.android");
                if (canHandleIntent(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } else if (view.getId() == R.id.about_action_facebook) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookUrl(getContext());
                facebookIntent.setData(Uri.parse(facebookUrl));
                startActivity(facebookIntent);
            }
        } catch (Exception e) {
        }
    }

    public void openInstagram() {
        if (getContext() == null) {
            return;
        }

        Uri uri = Uri.parse("https://www.instagram.com/example.profile");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        if (canHandleIntent(getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which implicit
        // startActivity calls require; an empty list yields false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private String getFacebookUrl(Context context) {
        String facebookWebUrl = getResources().getString(R.string.pref_data_link_fb);
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is not installed,
            // which routes control to the plain web URL below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Versions at or above this threshold get a facewebmodal link that wraps the web URL;
            // older installed versions get a fixed page URI.
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + facebookWebUrl;
            } else {
                return "fb://page/000000000000000";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookWebUrl;
        }
    }
}
