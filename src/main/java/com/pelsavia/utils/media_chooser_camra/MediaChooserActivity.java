/*
 * A grid screen for picking Media items, returning the chosen ones to its caller. The grid is
 * seeded from the shared MyMediaContentList list and extended by loadMoreData whenever the endless
 * scroll listener asks for more; notifyAdapter keeps the File entries in files at the same indices
 * as mMediaList, because getView reads both lists by position. A click toggles a File's isChecked
 * flag and its membership in mCheckedFiles, counting maxImages down or up. The done button returns
 * the matching Media under "MULTIPLEFILENAMES" with RESULT_OK, or RESULT_CANCELED when nothing is
 * checked. Thumbnails load only while scrolling is slow or has stopped; otherwise cells get a
 * blank placeholder.
 */
package com.pelsavia.utils.media_chooser_camra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.forgottensystems.multiimagechooserV2.File;
import com.forgottensystems.multiimagechooserV2.ImageFetcher;
import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.utils.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * UI: - Select items - Display Number of Images - Handles showing background
 * 
 */
public class MediaChooserActivity extends SherlockFragmentActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "Collage";

	private static final int BULK_SIZE = 9 * 3;

	private static final int DEFAULT_COLUMN_WIDTH = 200;
	private static final int DEFAULT_IMAGE_SIZE = 200;

	public static final String MAX_IMAGES_KEY = "MAX_IMAGES";
	public static final String COL_WIDTH_KEY = "COL_WIDTH";

	/**
	 * Default for the MAX_IMAGES_KEY extra; when it is received, there is no selection limit and
	 * no count label.
	 */
	public static final int NOLIMIT = -1;

	private int imageSize = DEFAULT_IMAGE_SIZE;

	private GridView gridView;
	private ArrayList<File> files;
	private ImageAdapter ia;
	private Set<File> mCheckedFiles = new HashSet<File>();
	private TextView freeLabel = null;

	/**
	 * Remaining selection quota: one is subtracted on each new check and added back on each
	 * uncheck, and updateLabel shows it.
	 */
	private int maxImages;
	private boolean unlimitedImages = false;

	private int colWidth;

	private final ImageFetcher fetcher = new ImageFetcher();

	private int selectedColor = Color.GREEN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.media_select_grid);

		mCheckedFiles.clear();

		maxImages = getIntent().getIntExtra(MAX_IMAGES_KEY, NOLIMIT);

		if (maxImages == NOLIMIT)
			unlimitedImages = true;

		if (!unlimitedImages) {
			freeLabel = (TextView) findViewById(R.id.label_images_left);
			freeLabel.setVisibility(View.VISIBLE);

			updateLabel();
		}

		// With a screen 1080 wide and the default 200, 1080/3 = 360 > 200, so four columns of 270
		// are used; with a screen 540 wide, 180 <= 200 keeps 200.
		colWidth = getIntent().getIntExtra(COL_WIDTH_KEY,
				DEFAULT_COLUMN_WIDTH);

		// If three columns would be wider than the requested width, use four
		// columns instead to fill the screen

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int testColWidth = width / 3;

		if (testColWidth > colWidth) {
			colWidth = width / 4;
		}

		gridView = (GridView) findViewById(R.id.gridview);

		gridView.setColumnWidth(colWidth);
		gridView.setOnItemClickListener(this);
		// Thumbnails are wanted only when the scroll is slow: speed is one item per dt
		// milliseconds, so dt = 250 gives 4 items/s, and with 6 items visible, 4 < 6 enables
		// loading.
		gridView.setOnScrollListener(new EndlessScrollListener() {
			private long timestamp = System.currentTimeMillis();
			private int lastFirstItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, loading is re-enabled and every visible cell is redrawn,
				// so cells left blank during a fast scroll get their images.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.d(TAG, "IDLE - Reload!");
					shouldRequestThumb = true;
					ia.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				final float dt = System.currentTimeMillis() - this.timestamp;
				if (firstVisibleItem != this.lastFirstItem) {
					final double speed = 1.0f / dt * 1000; // items / s
					this.lastFirstItem = firstVisibleItem;
					this.timestamp = System.currentTimeMillis();
					shouldRequestThumb = speed < visibleItemCount;
				}
			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadMoreData();
			}
		});

		// The placeholder must exist before the adapter draws, because getView and setThumb hand
		// it to cells.
		createBlankBitmap();

		selectedColor = 0xFF32B2E1;

		// mMediaList, the adapter and the action bar view must all exist before notifyAdapter and
		// updateAcceptButton run below, since both use them.
		mMediaList = new ArrayList<Media>();
		ia = new ImageAdapter(MediaChooserActivity.this);
		gridView.setAdapter(ia);

		setupHeader();

		updateAcceptButton();

		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}

		// Seeds the grid by copying the shared list's items into mMediaList and building their
		// File entries.
		notifyAdapter(MyMediaContentList.getInstance().mMediaList);

	}

	private List<Media> mMediaList;

	/**
	 * Fills an imageSize-square bitmap pixel by pixel with an opaque, almost-black colour; with
	 * 200 that is 40000 setPixel calls.
	 */
	private void createBlankBitmap() {
		this.blankImage = Bitmap.createBitmap(imageSize, imageSize,
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < imageSize; i++)
			for (int j = 0; j < imageSize; j++)
				this.blankImage.setPixel(i, j, Color.argb(0xff, 1, 1, 1));

	}

	/**
	 * Takes the next batch from Helper as a return value; a null batch adds nothing.
	 */
	public void loadMoreData() {
		ArrayList<Media> result = Helper.getInstance()
				.loadMoreForMultiChooser(getApplicationContext());
		if (result != null) {
			notifyAdapter(result);
		}
	}

	/**
	 * Appends each new Media and a matching unchecked File in the same order, keeping both lists
	 * aligned; files is created on first use.
	 */
	private void notifyAdapter(List<Media> result) {
		mMediaList.addAll(result);

		if (files == null) {
			files = new ArrayList<File>(mMediaList.size());
		}

		for (Media mediaE : result) {
			File fileE = new File();
			fileE.id = mediaE.getId();
			fileE.path = mediaE.getThumbUrl(this);
			fileE.isVideo = !mediaE.isPicture();
			fileE.isChecked = false;
			files.add(fileE);
		}

		ia.notifyDataSetChanged();
	}

	private void setupHeader() {

		LayoutInflater inflator = (LayoutInflater) getSupportActionBar()
				.getThemedContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Done leads to selectClicked; discard finishes without calling setResult, so the caller
		// receives the activity's default canceled result.
		View v = inflator.inflate(R.layout.actionbar_custom_view_done_discard,
				null);
		v.findViewById(R.id.actionbar_done)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectClicked(null);
					}
				});
		v.findViewById(R.id.actionbar_discard)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ActionBar aBar = getSupportActionBar();
		// Shows only the custom done/discard view, hiding the home icon and the title.
		aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		aBar.setCustomView(v, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Does nothing when there is no limit, because freeLabel stays null; otherwise it puts the
	 * remaining count into the label text and turns it red at zero.
	 */
	private void updateLabel() {
		if (freeLabel != null) {
			String label = getString(R.string.free_version_label);
			label = String.format(label, maxImages);

			freeLabel.setText(label);

			if (maxImages == 0) {
				freeLabel.setTextColor(Color.RED);
			} else {
				freeLabel.setTextColor(Color.WHITE);
			}
		}
	}

	/** Handle clicks on the SELECT button **/
	public void selectClicked(View btn) {
		// TOTALFILES holds the number of loaded entries, not the number selected.
		Intent data = new Intent();

		// Handle if no images selected
		if (mCheckedFiles.isEmpty())
			setResult(RESULT_CANCELED);
		else {
			// Return selected list of files
			ArrayList<Media> al = getSelectedMedia();

			Bundle res = new Bundle();
			res.putSerializable("MULTIPLEFILENAMES", al);
			if (files != null) {
				res.putInt("TOTALFILES", files.size());
			}
			data.putExtras(res);
			setResult(RESULT_OK, data);
		}
		Log.d(TAG, "Returning " + mCheckedFiles.size() + " items");
		finish();
	}

	/**
	 * For each checked File, takes the first Media with the same id; the order follows the
	 * HashSet's iteration order, not grid order.
	 */
	public ArrayList<Media> getSelectedMedia() {
		ArrayList<Media> sm = new ArrayList<Media>();
		for (File f : mCheckedFiles) {
			for (Media m : mMediaList) {
				if (f.id == m.getId()) {
					sm.add(m);
					break;
				}
			}
		}
		return sm;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// Since Set.add and Set.remove report whether anything changed, the quota moves only when
		// membership actually changes; with maxImages 3, checking an item leaves 2 and the label
		// updates.
		File file = files.get(position);
		// Once the limit is used up, an unselected item stays unselected.
		if (!file.isChecked && !unlimitedImages && maxImages <= 0)
			return;
		file.isChecked = !file.isChecked;
		if (file.isChecked) {
			if (mCheckedFiles.add(file)) {
				maxImages--;

				// Set highlight color
				view.findViewById(R.id.image).setBackgroundColor(selectedColor);
			}
		} else if (mCheckedFiles.remove(file)) {
			maxImages++;

			// Reset background color
			view.findViewById(R.id.image).setBackgroundColor(Color.TRANSPARENT);
		}

		updateAcceptButton();
		updateLabel();
	}

	/**
	 * Enable accept button if at least 1 image selected
	 */
	private void updateAcceptButton() {
		// Needs the custom view installed by setupHeader; both the text and its container are
		// enabled or disabled together.
		TextView submitBtn = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.actionbar_done_textview);

		if (mCheckedFiles.size() == 0) {
			submitBtn.setEnabled(false);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.actionbar_done).setEnabled(false);
		} else {
			submitBtn.setEnabled(true);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.actionbar_done).setEnabled(true);
		}
	}

	/**
	 * Shared by the scroll listener, which sets it, and getView, which reads it to choose between
	 * a real thumbnail and the placeholder.
	 */
	private boolean shouldRequestThumb = true;

	public class ImageAdapter extends BaseAdapter {
		Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return files != null ? files.size() : 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Returns the position itself, not the Media.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled, so the image, tag, play icon and highlight are all reset from this
		 * position's state.
		 */
		public View getView(int pos, View view, ViewGroup vg) {

			if (view == null)
				view = getLayoutInflater().inflate(R.layout.media_chooser, vg,
						false);

			ImageView iv = (ImageView) view.findViewById(R.id.image);

			iv.setImageBitmap(null);

			File file = files.get(pos);
			Media media = mMediaList.get(pos);
			// The cell's current media: a load for an earlier one must not land on it.
			iv.setTag(media);
			if (file.isVideo) {
				view.findViewById(R.id.play).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.play).setVisibility(View.INVISIBLE);
			}

			if (file.isChecked) {
				iv.setBackgroundColor(selectedColor);
			} else {
				iv.setBackgroundColor(Color.TRANSPARENT);
			}

			iv.setImageResource(0);
			if (shouldRequestThumb) {
				setThumb(media, iv, mContext);
			} else {
				iv.setImageBitmap(blankImage);
			}

			return view;
		}

		/**
		 * A local item with a thumbnail path is shown directly from its URI; anything else is
		 * fetched at colWidth square. The callback drops the result if the cell's tag has since
		 * moved to another Media. A loaded bitmap is scaled to colWidth x colWidth regardless of
		 * its aspect ratio, and a null bitmap falls back to the placeholder.
		 */
		private void setThumb(final Media media, final ImageView iv, Context context) {
			iv.setImageBitmap(blankImage);

			if (media.isLocal() && media.getThumbnailPath() != null) {
				iv.setImageURI(Uri.parse(media.getThumbnailPath()));
			} else {
				ImageSize size = new ImageSize(colWidth, colWidth);

				ImageLoader.getInstance().loadImage(media.getThumbUrl(context),
						size, Const.getImageOptions(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (iv.getTag() != media)
									return;
								Bitmap scaleImage;

								if (null == loadedImage) {
									scaleImage = blankImage;
								} else {
									loadedImage.setDensity(Bitmap.DENSITY_NONE);
									scaleImage = Bitmap.createScaledBitmap(
											loadedImage, colWidth, colWidth,
											false);
								}
								iv.setImageBitmap(scaleImage);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (iv.getTag() != media)
									return;
								iv.setImageBitmap(blankImage);
							}
						});

			}

		}

	}

	private Bitmap blankImage = null;

	private LoadingDialog mLoadingDialog = null;

}
