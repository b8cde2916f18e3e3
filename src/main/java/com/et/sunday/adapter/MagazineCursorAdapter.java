/*
 * Binds magazine rows from a cursor to grid item views and handles the preview, download, read and
 * buy actions for each row. getView inflates the item layout once and caches its child views in a
 * MagazineItemHolder tag. super.getView then calls bindView, which attaches the click listeners,
 * and setAdapterValue, which fills in the text and picks which buttons to show from the local file
 * state and the purchase state. Download tasks report back through the listener callbacks.
 * ProgressBarMap, keyed by product id, records downloads that are still running, so a row that is
 * rebound keeps its progress bar. When a download finishes, its entry is removed and
 * notifyDataSetChanged reloads the conversion string and rebinds every row.
 */
package com.et.sunday.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.services.WidgetService;
import com.android.services.managers.DeviceResourceManager;
import com.android.services.util.NetworkUtil;
import com.android.services.util.StorageUtil;
import com.android.services.views.CrossFadeImageView;
import com.apsalar.sdk.Apsalar;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.et.sunday.R;
import com.et.sunday.constants.Constants;
import com.et.sunday.download.AsyncMagazineDownloader;
import com.et.sunday.download.AsyncPreviewDownloader;
import com.et.sunday.download.BackgroundDownloadingTaskListener;
import com.et.sunday.model.Magazine;
import com.et.sunday.sso.PopUpUi;
import com.et.sunday.sso.SSOConstants;
import com.et.sunday.views.CustomDialogLayout;
import com.et.sunday.views.MagazineItemHolder;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagazineCursorAdapter extends CursorAdapter implements
		BackgroundDownloadingTaskListener {
	/**
	 * Shared by the download and buy listeners, and each click replaces it. The positive-button
	 * callbacks dismiss whichever dialog is stored when they run.
	 */
	CustomDialogLayout dialog;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Maps a product id to the holder of the row that is showing that product's running download.
	 * A key is present from the moment a task starts until it completes.
	 */
	private HashMap<String, MagazineItemHolder> ProgressBarMap;
	/**
	 * Conversion string read from shared preferences. It stays null until the first
	 * notifyDataSetChanged, and while it is null prices are shown in dollars.
	 */
	private String mConvertedPrice;

	public MagazineCursorAdapter(Context context, Cursor c) {
		super(context, c);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		ProgressBarMap = new HashMap<String, MagazineItemHolder>();
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloaded before super.notifyDataSetChanged so that the rebind triggered by that call
		// formats prices with the current conversion string.
		if (this.mContext != null) {
			mConvertedPrice = new DeviceResourceManager(mContext)
					.getDataFromSharedPref("KEY_DOLLAR_CONVERSION_PRICE");
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Multiplies the dollar price by the conversion rate found in the stored
	 * conversion string, keeping the currency text around the rate.
	 */
	private String convertMagazinePrice(String currencyName,
			String priceInDollar) {
		// Remains null if the conversion string has no decimal number (the pattern needs a dot, so
		// "60" alone does not match) or if parsing throws. When several numbers match, the last
		// match wins. Example: "Rs 60.5" with price "2.0" matches "60.5", which leaves "Rs " as
		// the surrounding text, and 60.5 × 2.0 gives "Rs 121.00".
		String domesticPrice = null;
		try {
			Pattern p = Pattern.compile("\\d*\\.\\d+");
			Matcher m = p.matcher(currencyName);
			while (m.find()) {
				String curr_num = m.group();
				String curr = currencyName.replace(curr_num, "");
				Float magPrice = Float.parseFloat(priceInDollar);
				Float convRate = Float.parseFloat(curr_num);
				magPrice = convRate * magPrice;
				domesticPrice = curr
						+ String.format("%.02f", magPrice);
			}

		} catch (Exception e) {
		}
		return domesticPrice;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		// The holder was attached by getView before super.getView called this method, so the tag
		// is never missing here.
		final MagazineItemHolder holder = (MagazineItemHolder) view.getTag();
		final String productId = cursor.getString(cursor
				.getColumnIndex("Itunes_Product_Id"));
		final String content_url = cursor.getString(cursor
				.getColumnIndex("Content")); // From
												// Download
		final String preview_url = cursor.getString(cursor
				.getColumnIndex("Preview"));
		final String content_local = StorageUtil.getFilepath(content_url); // From
																			// Local
																			// storage
																			// for
																			// Reader

		final Magazine magazine = new Magazine();
		magazine.setContentUrl(content_url);
		magazine.setProductId(productId);
		// The Magazine is stored on the button because the download listener below reads it back.
		// The listener object is built right after this line, so it captures this bind's product
		// and URL.
		holder.downloadButton.setTag(magazine);
		// check whether asynctask is currently executing for this holder view or
		// not

		if (ProgressBarMap != null && ProgressBarMap.containsKey(productId)) {
			ProgressBarMap.put(productId, holder);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.previewButton.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.GONE);
			holder.readButton.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.GONE);
		}

		holder.previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview does nothing when the row has no preview URL.
				if (!TextUtils.isEmpty(preview_url)) {
					new AsyncPreviewDownloader(context, preview_url).execute();
				}
			}
		});

		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			final Magazine magClicked = (Magazine) holder.downloadButton
					.getTag();

			@Override
			public void onClick(View v) {
				// The login popup needs an Activity, so this adapter must be created with an
				// Activity context.
				if (!SSOConstants.isUserLoggedIn(context)) {
					dialog = new CustomDialogLayout(context);
					dialog.removeTitle();
					dialog.setMessage(context
							.getString(R.string.login_warning_text));
					dialog.removeNegativeButton();
					dialog.SetPositiveButtonClickListener("OK",
							new CustomDialogLayout.PostiveButtonClickListener() {
								@Override
								public void setPositiveButtonClick() {
									dialog.dismiss();
									PopUpUi.showLoginPopup((Activity) context);
								}
							});
					dialog.show();
				} else if (NetworkUtil.isNetworkAvailable(context)) {
					// The analytics event name is "download." followed by the product id with its
					// fixed package prefix removed.
					Apsalar.event("download.<id>"
							.replace(
									"<id>",
									magClicked.getProductId()).replace(
									"com.til.etsunday.",
									""));

					// The holder is handed to the task, which reports start, progress and
					// completion back to this adapter. OnBackGroundTaskStarted then adds the map
					// entry that keeps the progress bar across rebinds.
					AsyncMagazineDownloader mAsyncTaskDownloader = new AsyncMagazineDownloader(
							context, magClicked.getProductId(),
							magClicked.getContentUrl(), holder);
					mAsyncTaskDownloader
							.SetBackgroundDownloadingTaskListener(MagazineCursorAdapter.this);
					mAsyncTaskDownloader.execute("");

				} else {
					WidgetService.getInstance().displayNetworkErrorCrouton(
							context);
				}
			}
		});

		holder.readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.log("Read Button Clicked " + "Launching PDF Reader...."
						+ "content_local = " + content_local);
				// A stored path with no file behind it counts as deleted. In that case the row is
				// reset to show only the Download button so the issue can be fetched again.
				if (!TextUtils.isEmpty(content_local)
						&& new File(content_local).exists()) {
					Uri uri = Uri.parse(content_local);
					Apsalar.event("read.<id>"
							.replace(
									"<id>",
									productId).replace(
									"com.til.etsunday.", ""));
					Intent intent = new Intent(context, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
				} else {
					WidgetService
							.getInstance()
							.showToastFailureCrouton(
									context,
									context.getResources().getString(
											R.string.file_deleted_message));
					holder.progressBar.setVisibility(View.GONE);
					holder.previewButton.setVisibility(View.GONE);
					holder.price.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.readButton.setVisibility(View.GONE);
					holder.buyButton.setVisibility(View.GONE);
				}
			}
		});

		holder.buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.log("Buy Button Clicked "
						+ "Launching Billing Activity....");
				if (!SSOConstants.isUserLoggedIn(context)) {
				}
				if (!NetworkUtil.isNetworkAvailable(context)) {
					WidgetService.getInstance().displayNetworkErrorCrouton(
							context);
				} else {
					// The confirmation reuses the title and price text already on screen, which
					// may be the converted price rather than the dollar price.
					dialog = new CustomDialogLayout(context);
					dialog.setTitle(R.string.inapp_purchase_dialog_title);
					dialog.setMessage(String.format(context.getResources()
							.getString(R.string.inapp_purchase_dialog_body),
							holder.title.getText(), holder.price.getText()));
					dialog.SetPositiveButtonClickListener(
							"Confirm",
							new CustomDialogLayout.PostiveButtonClickListener() {
								@Override
								public void setPositiveButtonClick() {
									// Sends the product id as the SKU with request code 1001, so
									// the result comes back through the hosting activity's
									// onActivityResult.
									Intent launchBillingActivity = new Intent(
											"android.intent.action.etsunday.LAUNCH_BILLING_ACTIVITY");
									launchBillingActivity.putExtra(
											"SKU_KEY_EXTRA", productId);
									launchBillingActivity.putExtra(
											"SKU_ITEM_TYPE_EXTRA",
											"inapp");
									((Activity) context)
											.startActivityForResult(
													launchBillingActivity,
													1001);
								}
							});

					dialog.show();
				}
			}
		});

		// Runs after the listeners are attached. The visibility it sets overrides the progress
		// state set above, except in the free or purchased branch, which checks the map again.
		setAdapterValue(context, cursor, holder, view);
	}

	private void setAdapterValue(final Context context, final Cursor c,
			MagazineItemHolder holder, View view) {
		final String content_url = c.getString(c
				.getColumnIndex("Content")); // From
												// Download
		final String content_local = StorageUtil.getFilepath(content_url); // From
																			// Local
																			// storage
																			// for
																			// Reader
		final String productid = c
				.getString(c
						.getColumnIndex("Itunes_Product_Id"));

		/**
		 * Set Magazine Title
		 */
		holder.title.setText(c.getString(c
				.getColumnIndex("Title")));

		/**
		 * Set Magazine Date
		 */
		holder.date.setText(Constants.convertDate(c.getString(c
				.getColumnIndex("Date"))));

		/**
		 * Set Magazine Price
		 */
		Float price = Float
				.parseFloat(c.getString(c
						.getColumnIndex("Price")));
		// A price of zero or less hides the price, as does an IsPurchased value of "true" in any
		// case. Otherwise the price shows as "$ " plus the Float text (for example "$ 2.0"), which
		// is then replaced by the converted text when a conversion string is loaded.
		if (price.floatValue() > 0) {

			String isPurchased = c
					.getString(c
							.getColumnIndex("IsPurchased"));
			if ("true".equalsIgnoreCase(isPurchased)) {
				holder.price.setVisibility(View.GONE);
			} else {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText("$ " + price);
				if (mConvertedPrice != null) {
					holder.price.setText(convertMagazinePrice(mConvertedPrice,
							price.toString()));
				}
			}
		} else {
			holder.price.setVisibility(View.GONE);
		}

		/**
		 * Set Background Image i.e Free or Paid
		 */
		if ("free"
				.equals(c
						.getString(c
								.getColumnIndex("BuyType")))) {
			view.setBackgroundResource(R.drawable.view_background_free);
			holder.freeBadge.setVisibility(View.VISIBLE);
		} else {
			view.setBackgroundResource(R.drawable.view_background);
			holder.freeBadge.setVisibility(View.GONE);
		}

		/**
		 * Below coding is for showing Different Button
		 */
		if (!StorageUtil.isFileReadable(content_local)) {
			/**
			 * Case - I File Is Not Readable and Not downloaded in the System
			 */
			if ("free"
					.equalsIgnoreCase(c
							.getString(c
									.getColumnIndex("BuyType")))
					|| "true".equalsIgnoreCase(c
							.getString(c
									.getColumnIndex("IsPurchased")))) {
				// The issue is free or already purchased but not on disk. It shows the progress
				// bar while its download is in the map, and the Download button otherwise.
				if (ProgressBarMap != null
						&& ProgressBarMap.containsKey(productid)) {
					holder.readButton.setVisibility(View.GONE);
					holder.buyButton.setVisibility(View.GONE);
					holder.previewButton.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.readButton.setVisibility(View.GONE);
					holder.buyButton.setVisibility(View.GONE);
					holder.previewButton.setVisibility(View.GONE);
					holder.price.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				// The issue is paid and not purchased. Only Preview and Buy are offered, and the
				// price stays as set above.
				holder.readButton.setVisibility(View.GONE);
				holder.previewButton.setVisibility(View.VISIBLE);
				holder.buyButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {
			/**
			 * Case - II File Is Readable and Downloaded in the System
			 */
			holder.readButton.setVisibility(View.VISIBLE);
			holder.previewButton.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}

		/**
		 * Set Magazine Thumbnail Image
		 */
		String thumbnail = c.getString(c
				.getColumnIndex("Thumbnail"));
		// The thumbnail is rebound on every bind because a recycled view may still hold the image
		// of another row.
		holder.thumbnail.setVisibility(View.VISIBLE);
		holder.thumbnail.bindImage(thumbnail);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MagazineItemHolder holder;
		View v = convertView;
		// The layout is inflated with no parent, and its child views are looked up once and cached
		// in the tag. Recycled views skip both steps.
		if (v == null) {
			v = inflater.inflate(R.layout.magazine_grid_item, null);
			holder = new MagazineItemHolder();

			holder.title = (TextView) v.findViewById(R.id.item_title);
			holder.date = (TextView) v.findViewById(R.id.item_date);
			holder.price = (TextView) v.findViewById(R.id.item_price);
			holder.thumbnail = (CrossFadeImageView) v
					.findViewById(R.id.item_thumbnail);
			holder.freeBadge = (ImageView) v.findViewById(R.id.free_badge);
			holder.previewButton = (Button) v
					.findViewById(R.id.item_button_preview);
			holder.buyButton = (Button) v.findViewById(R.id.item_button_buy);
			holder.readButton = (Button) v.findViewById(R.id.item_button_read);
			holder.downloadButton = (Button) v
					.findViewById(R.id.item_button_download);
			holder.progressBar = (ProgressBar) v
					.findViewById(R.id.progress_bar);
			v.setTag(holder);
		} else {
			holder = (MagazineItemHolder) v.getTag();
		}

		// Because v is never null here, CursorAdapter binds this view directly and never calls
		// newView.
		return super.getView(position, v, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only reached if CursorAdapter is handed a null view, which the getView override above
		// prevents.
		return null;
	}

	@Override
	public void OnBackGroundTaskStarted(String ID, MagazineItemHolder holder) {
		// Records which holder shows this download, then hides every action button behind the
		// progress bar until completion.
		if (ProgressBarMap != null) {
			ProgressBarMap.put(ID, holder);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.previewButton.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.GONE);
			holder.readButton.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnBackGroundTaskCompleted(String ID, String message) {
		// IDs that are not in the map are ignored. Removing the entry before the rebind lets
		// setAdapterValue show Read or Download based on the file on disk. The message argument is
		// not used.
		if (ProgressBarMap != null && ProgressBarMap.containsKey(ID)) {
			ProgressBarMap.remove(ID);
			notifyDataSetChanged();
		}

	}

	@Override
	public void OnBackGroundTaskUpdate(String ID, Integer progress) {
		if (ProgressBarMap != null && ProgressBarMap.containsKey(ID)) {
			// The progress goes to whichever holder the map currently holds for this ID, which
			// bindView keeps pointed at the visible row.
			ProgressBarMap.get(ID).progressBar.setProgress(progress);
		}
	}
}
