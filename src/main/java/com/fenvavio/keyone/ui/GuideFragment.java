/*
 * Builds and shows one page of a swiped guide, one fragment per image. createPages makes every
 * page and stores its image, index and last-page flag both in fields and in the arguments Bundle.
 * onCreate reads them back from the arguments, so the fields are valid before onCreateView runs.
 * onCreateView gives each page a background color chosen by its index and centres the image. The
 * last page also adds a bottom block that shows the loaded account's address and a button handled
 * by GuideExperienceListener.
 */
package com.fenvavio.keyone.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavio.keyone.R;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;

import java.util.ArrayList;

public class GuideFragment extends Fragment {

	private int imageRes;

	private RelativeLayout rootLayout;

	private LinearLayout accountLayout;

	private TextView accountText;

	private TextView experienceButton;

	private boolean lastPage;

	private int position;

	/**
	 * Indexed by page position, so createPages must get at most four images or onCreateView fails
	 * on the later pages.
	 */
	private int[] backgroundColors = {
			R.color.sliding_guide_bg_1,
			R.color.sliding_guide_bg_2,
			R.color.sliding_guide_bg_3,
			R.color.sliding_guide_bg_4
	};

	/**
	 * Returns one fragment per image, in order; an empty array gives an empty list. With a single
	 * image, index 0 is also the last page.
	 */
	public static ArrayList createPages(int[] images) {
		ArrayList<GuideFragment> result = new ArrayList<GuideFragment>();
		for (int i = 0; i < images.length; i++) {
			GuideFragment f = new GuideFragment();
			f.imageRes = images[i];
			f.position = i;
			if (i != images.length - 1) {
				f.lastPage = false;
			} else {
				f.lastPage = true;
			}
			// kept as arguments too, so a page that is made again (after a rotation) shows the same
			Bundle args = new Bundle();
			args.putInt("imageRes", f.imageRes);
			args.putInt("position", f.position);
			args.putBoolean("lastPage", f.lastPage);
			f.setArguments(args);
			result.add(f);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageRes = getArguments().getInt("imageRes");
		position = getArguments().getInt("position");
		lastPage = getArguments().getBoolean("lastPage");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootLayout = (RelativeLayout)
				inflater.inflate(R.layout.sliding_guide_fragment, container, false);

		if (lastPage) {
			// Inflated with no parent, so it has no layout params of its own; the params built
			// below are set before it is added to rootLayout.
			accountLayout = (LinearLayout) inflater.inflate(
					R.layout.sliding_guide_last_account_msg, null);
			accountText = (TextView) accountLayout.findViewById(
					R.id.sliding_guide_account_text);
			// Runs only when account data has loaded, and then assumes getAccounts() has at least
			// one entry. Otherwise the text stays as the layout defines it.
			if (ServerApi.getInstance().isLoaded()) {
				String emailAddress = ((Account) ServerApi.getInstance().getAccounts()
						.get(0)).getEmailAddress();
				// Three spans colour the parts in turn. With a two-character prefix and a
				// five-character address: the prefix gets color1 over 0..2, the address gets
				// color2 over 2..7, and the six-character suffix gets color1 over 7..13. That is
				// why the last span starts at length minus 6.
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append("账号");
				builder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.sliding_guide_tip_text_color1)),
						0, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(emailAddress);
				builder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.sliding_guide_tip_text_color2)),
						builder.length() - emailAddress.length(),
						builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append("已经创建成功");
				builder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.sliding_guide_tip_text_color1)),
						builder.length() - 6, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				accountText.setText(builder);
			}
			experienceButton = (TextView) accountLayout.findViewById(
					R.id.sliding_guide_experience_btn);
			experienceButton.setOnClickListener(new GuideExperienceListener(this));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the block to the bottom of the page, lifted by the enter_btn_bottom dimension.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.bottomMargin = (int) getResources()
					.getDimension(R.dimen.enter_btn_bottom);
			accountLayout.setLayoutParams(lp);
			rootLayout.addView(accountLayout);
		}

		rootLayout.setBackgroundResource(backgroundColors[position]);
		ImageView image = (ImageView) rootLayout.findViewById(R.id.sliding_guide_image);
		image.setImageResource(imageRes);
		// Reuses the image's params from the inflated XML, which must be RelativeLayout params for
		// this cast, and adds horizontal centring.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		image.setLayoutParams(lp);
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
