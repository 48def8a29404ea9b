package hk.solrara.doctorfinder.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;

/**
 * The news page, shown in a WebView from the address in R.string.bupa_news_url.
 */
public class BupaNewsFragment extends BuBuFragment {
	public static final String TAG = "bupa_news_fragment";

	public static BupaNewsFragment newInstance(int sectionNumber, String title) {
		BupaNewsFragment fragment = new BupaNewsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putString(ARG_SECTION_LABEL, title);
		fragment.setArguments(args);
		return fragment;
	}

	public BupaNewsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bupa_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		// Links open inside the page instead of leaving for the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.bupa_news_url));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the section again when the page comes back from the back stack.
		if (getActivity() instanceof HomeActivity && getArguments() != null) {
			((HomeActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER),
					getArguments().getString(ARG_SECTION_LABEL));
		}
	}
}
