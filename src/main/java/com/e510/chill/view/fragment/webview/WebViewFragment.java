/*
 * Shows a web page or a PDF in a WebView. The title goes either into a toolbar inside the
 * fragment's own layout or into the host's navigation bar. The three factory methods store the
 * url, the title and the flags in the arguments. onCreate copies them into fields and clears the
 * WebView cookies, onCreateView picks the toolbar mode, and onResume loads the page. PDF links are
 * wrapped in an embedded online viewer, while other pages get built-in zoom. On an SSL error the
 * load is cancelled and a dialog explains why, and the host's loading indicator is shown and
 * hidden around page loads.
 */
package com.e510.chill.view.fragment.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.StringUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.LogUtil;

public class WebViewFragment extends CABaseFragment implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(WebViewFragment.class);
    /**
     * Argument keys. Every factory writes URL, TITLE_TOOLBAR and WITH_FAKE_TOOLBAR, but only
     * newInstance writes SECOND_LEVEL.
     */
    private static final String URL = "url";
    private static final String TITLE_TOOLBAR = "TITLE_TOOLBAR";
    private static final String WITH_FAKE_TOOLBAR = "WITH_FAKE_TOOLBAR";
    private static final String SECOND_LEVEL = "SECOND_LEVEL";
    /**
     * Matched without case against the tail of the URL in isPdfUrl.
     */
    private static final String PDF_EXTENSION = ".pdf";

    private RelativeLayout fakeToolbar;
    private TextView txtFakeToolbarTitle;
    private ImageView backButton;
    private WebView webView;
    private String url;
    private String title;
    /**
     * Copied from the arguments in onCreate. True shows the in-layout toolbar with its own back
     * button instead of setting the title on the host navigation bar.
     */
    private boolean withFakeToolbar;

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    @Override
    public boolean isSecondLevel() {
        // Set per instance in the arguments by newInstance; newInstanceInitPage and
        // newInstanceWithFakeToolbar leave it false.
        return getArguments() != null && getArguments().getBoolean(SECOND_LEVEL);
    }

    public boolean isWithFakeToolbar() {
        return withFakeToolbar;
    }

    /**
     * Factory for a page opened as second level, with no in-layout toolbar and SECOND_LEVEL set to
     * true.
     */
    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString(URL, url);
        args.putString(TITLE_TOOLBAR, title);
        args.putBoolean(WITH_FAKE_TOOLBAR, false);
        args.putBoolean(SECOND_LEVEL, true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance except that SECOND_LEVEL is absent, so isSecondLevel reads the Bundle
     * default of false.
     */
    public static WebViewFragment newInstanceInitPage(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString(URL, url);
        args.putString(TITLE_TOOLBAR, title);
        args.putBoolean(WITH_FAKE_TOOLBAR, false);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only factory that sets WITH_FAKE_TOOLBAR, so onCreateView shows the inner toolbar and
     * wires its back button.
     */
    public static WebViewFragment newInstanceWithFakeToolbar(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString(URL, url);
        args.putString(TITLE_TOOLBAR, title);
        args.putBoolean(WITH_FAKE_TOOLBAR, true);

        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Without arguments, url stays null and onResume loads nothing.
        if (getArguments() != null) {
            url = getArguments().getString(URL);
            withFakeToolbar = getArguments().getBoolean(WITH_FAKE_TOOLBAR);
            title = getArguments().getString(TITLE_TOOLBAR);
        }

        // Runs on every creation. CookieManager is a process-wide singleton, so this clears
        // cookies for every WebView in the app, not just this one.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        fakeToolbar = view.findViewById(R.id.fake_toolbar);
        txtFakeToolbarTitle = view.findViewById(R.id.fake_toolbar_title);
        backButton = view.findViewById(R.id.back_button);
        webView = view.findViewById(R.id.webview);

        FontUtils.setStandarTypeValueText(view, getContext());

        if (isWithFakeToolbar()) {
            fakeToolbar.setVisibility(View.VISIBLE);
            txtFakeToolbarTitle.setText(title);
            backButton.setOnClickListener(this);
        } else {
            // Without the inner toolbar, the title goes to the host through mListener.
            mListener.setTitleNavigationBar(title);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so coming back to the fragment loads the URL again.
        if (url != null) {
            String urlWithPdfOption = "";
            // The normalized URL is stored back in the field, so later resumes format the already
            // formatted value.
            url = StringUtils.checkAndReturnUrlFormat(url);

            WebSettings webSettings = webView.getSettings();

            // A PDF URL gets the viewer address put in front of it so the WebView can show it as a
            // page; for example doc.pdf loads as the viewer prefix followed by the full PDF
            // address. Zoom controls are turned on only for pages that are not PDFs.
            if (isPdfUrl(url)) {
                urlWithPdfOption = "https://docs.google.com/gview?embedded=true&url="; // Indicamos el servidor para la vista de pdf
            } else {
                webSettings.setBuiltInZoomControls(true);
            }

            // This client is set before loadUrl. The client set right after loadUrl replaces it,
            // keeping the same SSL handling and adding the HUD calls.
            webView.setWebViewClient(new SSLTolerentWebViewClient());
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(urlWithPdfOption + url);
            webView.setWebViewClient(new SSLTolerentWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The null check lets these callbacks do nothing when no listener is attached.
                    if (mListener != null) {
                        mListener.showHud();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (mListener != null) {
                        mListener.hideHud();
                    }
                }

            });
        }
    }

    /**
     * True only when the trimmed URL ends in .pdf in any letter case. lastIndexOf finds the last
     * occurrence, and the rest of the string from there must be exactly the extension. For
     * example, doc.PDF gives true, while doc.pdf?x=1 leaves .pdf?x=1 and gives false. Null or
     * empty input gives false.
     */
    private boolean isPdfUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            String lowerCaseUrl = url.toLowerCase();
            int pdfIndex = lowerCaseUrl.lastIndexOf(PDF_EXTENSION);

            if (pdfIndex != -1) {
                String possibleExtension = url.substring(pdfIndex);

                return possibleExtension.equalsIgnoreCase(PDF_EXTENSION);
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the inner toolbar's back button is wired to this listener, and it closes the
        // fragment.
        switch (v.getId()) {
            case R.id.back_button:
                closeThis();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds before the base class adds its own. Any
        // exception is logged and swallowed.
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception ex) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Handles SSL errors by cancelling the load and telling the user the reason in a dialog.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog = builder.create();

            String message = getString(R.string.ssl_certificate_error);
            // Maps the primary error code to a specific message. Any other code keeps the generic
            // text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.the_certificate_authority_is_not_trusted);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.the_certificate_has_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.the_certificate_hostname_mismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.the_certificate_is_not_yet_valid);
                    break;
            }
            // Cancelling makes the WebView drop the resource with the bad certificate. The dialog
            // only informs the user and offers no way to proceed.
            handler.cancel();

            dialog.setTitle(getString(R.string.ssl_certificate_error));
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }
}
