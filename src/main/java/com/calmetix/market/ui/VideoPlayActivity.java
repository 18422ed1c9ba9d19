/*
 * Plays a video whose address comes in the intent extras. Addresses under the app's server base
 * are first downloaded by an AsyncTask into a cache file, with a progress dialog fed by
 * publishProgress, and are played from that file once the download succeeds. A file already in the
 * cache is played straight away, and any other address is streamed as is. play sets the path on
 * the VideoView and shows a loading dialog that the prepared or error listener dismisses, and
 * onDestroy cancels a running download.
 */
package com.calmetix.market.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.ui.fragment.DownloadDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.net.NetApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends BaseActivity {
	@Bind(R.id.video_play_vv_player)
	VideoView videoPlayVvPlayer;
	@Bind(R.id.tool_actionbar)
	Toolbar toolActionbar;
	private String url;
	private String thumUrl;
	private String sourcePath;
	private DownloadDialogFragment downloadDialogFragment;
	private LoadingDialogFragment loadingDialogFragment;
	/**
	 * Set from the background thread by the rename result and read in onPostExecute to choose
	 * between playing and a failure toast.
	 */
	private boolean done = false;
	private DownloadTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_video_play);
	}

	@Override
	public void initData() {
		url = getIntent().getExtras().getString("video");
		thumUrl = getIntent().getExtras().getString("thumb");
	}

	@Override
	public void initToolbar() {
		mToolbar = getmToolbar();
		mToolbar.setTitle(R.string.video);
		mToolbar.setNavigationIcon(R.drawable.back_icon);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		downloadDialogFragment = new DownloadDialogFragment(this);
		loadingDialogFragment = new LoadingDialogFragment();
	}

	@Override
	public void setEvent() {
		videoPlayVvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingDialogFragment.dismiss();
				videoPlayVvPlayer.start();
			}
		});
		videoPlayVvPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false leaves the error to the VideoView's own handling after the
				// loading dialog is closed.
				loadingDialogFragment.dismiss();
				return false;
			}
		});
	}

	@Override
	public void loadData() {
		if (!url.isEmpty()) {
			// Videos from the app's own server are cached locally before playing
			if (url.startsWith(NetApi.BASE_URL)) {
				// Takes the text after the last slash, so .../media/clip.mp4 is cached as
				// clip.mp4; two addresses with the same last segment share one cache file.
				String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
				sourcePath = new CachePathUtil().getCacheVideoPath() + fileName;
				File file = new File(sourcePath);
				if (!file.exists()) {
					videoPlayVvPlayer.setVisibility(View.INVISIBLE);
					downloadDialogFragment.show(getSupportFragmentManager(), "fragment_download");
					downloadTask = new DownloadTask(new OnProgressChangeListener() {
						@Override
						public void onProgressChange(int downloaded, int totalSize) {
							downloadDialogFragment.setProgress(downloaded, totalSize);
						}
					}, new CallBack() {
						@Override
						public void done() {
							downloadDialogFragment.dismiss();
							videoPlayVvPlayer.setVisibility(View.VISIBLE);
							play();
						}
					});
					// Parameters are read in this order: the download address first, the target
					// cache path second.
					downloadTask.execute(url, sourcePath);
				} else {
					play();
				}
			} else {
				sourcePath = url;
				play();
			}

		}
	}

	@Override
	protected void onDestroy() {
		if (downloadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so neither the play callback nor the
			// failure toast runs after the activity is gone.
			downloadTask.cancel(true);
		}
		super.onDestroy();
	}

	private class DownloadTask extends AsyncTask<String, Integer, Void> {
		private OnProgressChangeListener progressChangeListener;
		private CallBack callBack;

		private int fileLength;

		public DownloadTask(OnProgressChangeListener progressChangeListener, CallBack callBack) {
			this.progressChangeListener = progressChangeListener;
			this.callBack = callBack;
		}

		@Override
		protected Void doInBackground(String... params) {
			String fileUrl = params[0];
			String filePath = params[1];
			try {
				URL url = new URL(fileUrl);
				URLConnection urlConnection = url.openConnection();
				// This is -1 when the server gives no length, and that value is passed on as the
				// total to the progress dialog.
				fileLength = urlConnection.getContentLength();
				InputStream is = urlConnection.getInputStream();
				byte[] bt = new byte[4096];
				// downloaded beside the cache file, which appears only once complete
				File file = new File(filePath + ".part");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				int len;
				int downloadLen = 0;
				while ((len = is.read(bt)) != -1) {
					// Cancellation is checked only between reads. The partial file is deleted, so
					// the rename below fails and done is set false.
					if (isCancelled()) {
						file.delete();
						break;
					}
					fos.write(bt, 0, len);
					downloadLen += len;
					// Progress is published after every chunk of up to 4096 bytes.
					publishProgress(downloadLen);
				}
				fos.flush();
				fos.close();
				is.close();
				done = file.renameTo(new File(filePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (done) {
				callBack.done();
			} else {
				downloadDialogFragment.dismiss();
				ToastUtil.showToast(mContext, R.string.video_download_fail);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the running byte count published in doInBackground, paired with the
			// content length read there.
			progressChangeListener.onProgressChange(values[0], fileLength);
		}
	}

	interface OnProgressChangeListener {
		void onProgressChange(int downloaded, int totalSize);
	}

	interface CallBack {
		void done();
	}

	/**
	 * The loading dialog shown here stays up until the player reports it is prepared or has
	 * failed.
	 */
	private void play() {
		videoPlayVvPlayer.setVisibility(View.VISIBLE);
		Uri uri = Uri.parse(sourcePath);
		videoPlayVvPlayer.setMediaController(new MediaController(this));
		videoPlayVvPlayer.setVideoURI(uri);
		loadingDialogFragment.show(getSupportFragmentManager(), "fragment_loading");
		videoPlayVvPlayer.requestFocus();
	}
}
