/*
 * Base about screen. onCreate sets the layout, fills in the app version, device maker, model and
 * OS release lines, an HTML info text with tappable links, the subclass's logo and a web link, and
 * then reveals the PDF link. The web link opens a URL from resources in an external viewer
 * activity addressed by explicit component. The PDF link asks the system for any PDF viewer. In
 * both cases, a missing target leaves the tap with no effect.
 */
package preferences;

import settings.LayoutIds;
import settings.SlnkStrings;
import settings.ViewIds;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class AboutActivity extends ToolbarActivity {

    /**
     * Drawable id for the logo, read in populateAboutInfo after the layout has been set.
     */
    protected abstract int getLogoResId();

    private void setTextViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void setupPdfLink() {
        TextView pdfLink = findViewById(ViewIds.pdfLink);
        pdfLink.setVisibility(View.VISIBLE);
        pdfLink.setText(Html.fromHtml(this.getString(SlnkStrings.pdfLinkHtml), Html.FROM_HTML_MODE_LEGACY));
        pdfLink.setOnClickListener(v -> onPdfLinkClick(v));
    }

    private void onPdfLinkClick(View view) {
        openPdf();
    }

    private void onWebLinkClick(View view) {
        openWebApp(getResources().getString(SlnkStrings.webAppUrl));
    }

    private void openWebApp(String url) {
        String formatedUrl = url;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            formatedUrl = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.welviro.slnkappurl", "com.welviro.slnkappurl.WebAppDisplay"));
        intent.putExtra("hideSoftKeys", true);
        intent.putExtra("message", formatedUrl);
        // The activity is started from the application context rather than from this activity, so
        // it needs the new-task flag to launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the viewer app is not installed, the click does nothing.
        try {
            this.getApplication().startActivity(intent);
        } catch (ActivityNotFoundException unused) {
        }
    }

    private void openPdf() {
        String pdfUrl = getString(SlnkStrings.pdfUrl);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(pdfUrl);
        pdfIntent.setDataAndType(uri, "application/pdf");
        try {
            this.startActivity(pdfIntent);
        } catch (ActivityNotFoundException unused) {
        }
    }

    private void populateAboutInfo() {
        String appVersion = "";
        try {
            // If the package lookup fails, the version stays empty and its line shows only the
            // label.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each line reads "<label> : <value> " with a trailing space; for example, label "Model"
        // and model "X1" give "Model : X1 ".
        setTextViewText(ViewIds.appVersion, String.format(getString(SlnkStrings.appVersionLabel) + " : %s ", appVersion));
        setTextViewText(ViewIds.manufacturer, String.format(getString(SlnkStrings.manufacturerLabel) + " : %s ", Build.MANUFACTURER));
        setTextViewText(ViewIds.model, String.format(getString(SlnkStrings.modelLabel) + " : %s ", Build.MODEL));
        setTextViewText(ViewIds.osVersion, String.format(getString(SlnkStrings.osVersionLabel) + " : %s ", Build.VERSION.RELEASE));
        TextView copyrightTextView = (TextView) findViewById(ViewIds.infoText);
        copyrightTextView.setText(Html.fromHtml(getResources().getString(SlnkStrings.infoHtml), Html.FROM_HTML_MODE_LEGACY));
        copyrightTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView logoView = (ImageView) findViewById(ViewIds.logo);
        logoView.setImageResource(getLogoResId());
        TextView webLinkTextView = (TextView) findViewById(ViewIds.webLink);
        webLinkTextView.setText(Html.fromHtml(getResources().getString(SlnkStrings.webLinkHtml), Html.FROM_HTML_MODE_LEGACY));
        // The whole view handles the click and always opens the resource URL, unlike the info
        // text, whose links are followed individually.
        webLinkTextView.setOnClickListener(v -> onWebLinkClick(v));
    }

    @Override
    protected boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToolbarActivity's override sets up the toolbar here, and the layout must exist before
        // the findViewById calls that follow.
        this.setContentView(LayoutIds.about);
        populateAboutInfo();
        setupPdfLink();
    }
}
