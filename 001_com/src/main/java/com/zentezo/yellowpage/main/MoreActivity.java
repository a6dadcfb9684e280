/*
 * Shows a panel of buttons that each run a fixed request or local job by hand. Most handlers run
 * on MainActivity.mExecutor, create a new HttpUtils and store the response in the shared result
 * field. Some then pass the response to a JasonProcess parser or write it with CacheFileToSD. One
 * handler exports catalogs and numbers from the local databases to a text file, then downloads
 * each number's logo, shrinks it to 90x90 and saves it as a PNG on external storage. Start and
 * finish are overridden to apply custom transition animations.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MoreActivity extends Activity {

	private ImageView backView;

	private Button entryButton;
	private Button searchButton;
	private Button getByIdButton;
	private Button getCityButton;
	private Button getProvinceButton;
	private Button getSvcButton;
	private Button searchFromDDButton;
	private Button jsCallBackButton;
	private Button checkMoneyButton;
	private Button uploadLogsButton;
	private Button getBalanceButton;
	private Button getFlowButton;
	private Button getProvCodeButton;
	private Button getNumbersButton;
	private Button getActivitiesButton;
	private LinearLayout layoutBack;

	private Handler handler;

	/**
	 * Both fields are reassigned by every background task. If tasks overlap, they hold whatever
	 * the last task to assign left there.
	 */
	HttpUtils httpUtils;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because findViewById looks the buttons up in
		// this content view.
		this.setContentView(R.layout.asp_yp_more_layout);
		initVar();
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish, so the finish animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here, including H5Activity below, gets the start animations.
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	private void initVar() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});

		entryButton = (Button) findViewById(R.id.rukou);
		searchButton = (Button) findViewById(R.id.search);
		getByIdButton = (Button) findViewById(R.id.getbyid);
		getCityButton = (Button) findViewById(R.id.getcity);
		getProvinceButton = (Button) findViewById(R.id.getprovince);
		getSvcButton = (Button) findViewById(R.id.getsvc);
		searchFromDDButton = (Button) findViewById(R.id.searchfromDD);
		jsCallBackButton = (Button) findViewById(R.id.jsCallBack);
		checkMoneyButton = (Button) findViewById(R.id.checkmoney);
		uploadLogsButton = (Button) findViewById(R.id.uploadlogs);
		getBalanceButton = (Button) findViewById(R.id.getBalance);
		getFlowButton = (Button) findViewById(R.id.getFlow);
		getProvCodeButton = (Button) findViewById(R.id.getProvcode);
		getNumbersButton = (Button) findViewById(R.id.getnumbers);
		getActivitiesButton = (Button) findViewById(R.id.getActivities);

		entryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network calls run on the shared executor, not the UI thread, because Android
				// rejects network access on the main thread.
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();
						// The fixed arguments "1" and "115" are sent. The response is only stored
						// in result, not parsed.
						result = httpUtils.getMainResult("1", "115");
					}
				});
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();

						result = httpUtils.getHybridSearchResult("快递", "广州",
								"sougou");

					}
				});

			}
		});

		getByIdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();
						// Catalog id "185" is requested, and the JSON goes to parseGetSvcList. The
						// parser's return value is discarded.
						result = httpUtils.getSvcListByCatalogId("185");

						JasonProcess process = new JasonProcess();
						process.parseGetSvcList(result);
					}
				});

			}
		});

		getCityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();

						// The cities for id "200" are fetched and handed to parseCitys.
						result = httpUtils.getCitys("200");
						JasonProcess process = new JasonProcess();
						process.parseCitys(result);
					}
				});

			}
		});

		getProvinceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();
						result = httpUtils.getProvinces();

						JasonProcess process = new JasonProcess();
						process.parseProvinces(result);
					}
				});

			}
		});

		getSvcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();
						result = httpUtils.getDetialSVC("203");

						JasonProcess process = new JasonProcess();
						process.parseGetSvc(result);

					}
				});

			}
		});

		searchFromDDButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						httpUtils = new HttpUtils();
						// The same keyword and city as the hybrid search are sent, without the
						// extra source argument.
						result = httpUtils.getSearchResultFromDD("快递", "广州");
					}
				});

			}
		});

		jsCallBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						H5Activity.class);

				intent.putExtra("url", "http://yellowpage.example/wap/wd.php?t=example_api");
				// The page address and a url type of 1 are passed as extras named "url" and
				// "urltype" for H5Activity to read.
				intent.putExtra("urltype", 1);

				startActivity(intent);
			}
		});

		checkMoneyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only shows a confirmation dialog. The negative button passes a null listener, so
				// it just dismisses the dialog.
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle("提示")
						.setMessage("系统会向运营商发送一条短信查询余额")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).setNegativeButton("取消", null).show();
			}
		});

		uploadLogsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The network check runs on the executor. The upload is then queued as a
						// second task on the same executor, using this activity as the context.
						if (TelephonyUtils.isNetWorkEnabled()) {
							MainActivity.mExecutor.execute(new Runnable() {

								@Override
								public void run() {
									UsingLogs.getInstance(MoreActivity.this)
											.uploadUsingLogs();
								}
							});

						}
					}
				});
			}
		});

		getBalanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The signature is the md5 of the salt string followed by the phone
						// number. The same number is then sent along with the signature.
						String sign = ApplicationUtils
								.md5("<SIGN_SALT>13800000000");

						httpUtils = new HttpUtils();
						result = httpUtils.getBalance("13800000000", sign);
						Log.i("yellowpage", "balance :" + result);
					}
				});
			}
		});

		getFlowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// Builds the same signature string as the balance request, here by
						// concatenation.
						String sign = ApplicationUtils.md5("<SIGN_SALT>"
								+ "13800000000");
						httpUtils = new HttpUtils();
						result = httpUtils.getFlow("13800000000", sign);
						Log.i("yellowpage", "flow :" + result);
					}
				});
			}
		});

		getProvCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		});

		getActivitiesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						httpUtils = new HttpUtils();
						// Passes null as the first argument. The response is cached under the name
						// "activities" before it is logged.
						result = httpUtils.getADsList(null, "2");
						CacheFileToSD.getInstance(App.getAppContext())
								.writeJasonFile("activities",
										result);
						Log.i("yellowpage", "activities:" + result);
					}
				});
			}
		});

		getNumbersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.mExecutor.execute(new Runnable() {
					private Bitmap bitmap, newBitmap;

					@Override
					public void run() {

						// Builds one line per catalog: its name, a colon, then "name-phone " for
						// each number. Example: catalog "Taxi" holding "City Cab" with phone 123
						// gives "Taxi:CityCab-123 \n".
						StringBuffer sb = new StringBuffer();
						ArrayList<CatalogEntity> catalogs = CatalogDBManager
								.getInstance(MoreActivity.this)
								.getAllCatalogList();
						Log.i("yellowpage", "cata list size:" + catalogs.size());
						for (int i = 0; i < catalogs.size(); i++) {
							CatalogEntity tempCata = catalogs.get(i);
							// Catalogs whose parent id is "0" are skipped, so only child catalogs
							// appear in the export.
							if ("0".equals(tempCata.getPId())) {
								continue;
							}
							Log.i("yellowpage", "cata pid" + tempCata.getPId());
							sb.append(tempCata.getName() + ":");

							ArrayList<NumberEntity> numbers = NumbersDBManager
									.getInstance(MoreActivity.this)
									.getNumbersListById(tempCata.getCatalogId());
							Log.i("yellowpage", "list size:" + numbers.size());
							for (int j = 0; j < numbers.size(); j++) {
								NumberEntity tempNumber = numbers.get(j);
								sb.append(tempNumber.getName().replace(" ", ""));
								sb.append("-");
								// Only the first phone of each number is written. A number with an
								// empty phone list throws here, which ends the task before
								// data.txt is written.
								sb.append(tempNumber.getPhones().get(0)
										.getPhone());
								sb.append(" ");
							}

							sb.append("\n");

						}
						CacheFileToSD.getInstance(App.getAppContext())
								.writeJasonFile("data.txt", sb.toString());
						Log.i("yellowpage", "save number to SD done");
						// The logo phase walks every number in the database, not only those in the
						// exported catalogs.
						ArrayList<NumberEntity> numbers = NumbersDBManager
								.getInstance(MoreActivity.this)
								.getAllNumbersList();

						try {
							for (int i = 0; i < numbers.size(); i++) {

								// Two streams are opened on the same URL, so each logo is
								// downloaded twice. is2 is used up by the bounds-only decode, and
								// is supplies the pixels.
								URL aryURI = new URL(numbers.get(i).getLogo());
								InputStream is = aryURI.openStream();
								InputStream is2 = aryURI.openStream();

								BitmapFactory.Options opts = new BitmapFactory.Options();
								// 不去读取图片像素信息
								opts.inJustDecodeBounds = true;
								// 读取图片，但是获取的只是图片的头文件信息，包括宽、高等信息
								BitmapFactory.decodeStream(is2, null, opts);
								opts.inJustDecodeBounds = false;
								// The sample size is the larger of outHeight/90 and outWidth/90,
								// truncated. Example: a 400x300 logo gives 300/90=3 and 400/90=4,
								// so inSampleSize is 4. BitmapFactory rounds that down to a power
								// of two.
								int simpleWidth = (int) (opts.outHeight / 90f);
								int simpleHeight = (int) (opts.outWidth / 90f);
								int simpleSize = simpleWidth < simpleHeight ? simpleHeight
										: simpleWidth;
								// A logo under 90 pixels on both sides yields 0, which is clamped
								// to 1 so the image is decoded at full size.
								simpleSize = simpleSize <= 0 ? 1 : simpleSize; // 缩放
								opts.inSampleSize = simpleSize;
								bitmap = BitmapFactory.decodeStream(is, null,
										opts);
								// zoomBitmap stretches the decoded logo to exactly 90x90, whatever
								// its aspect ratio.
								newBitmap = zoomBitmap(bitmap, 90, 90);

								// Files are named after the first phone number, so two numbers
								// sharing that phone write to the same file.
								File file = new File(Environment
										.getExternalStorageDirectory() + "/logo/",
										"asp_public_num_"
												+ numbers.get(i).getPhones()
														.get(0).getPhone()
												+ ".png");
								Log.d("yellowpage", file.getAbsolutePath());
								FileOutputStream fos = null;
								// mkdirs runs on every iteration. It does nothing once the logo
								// directory exists.
								file.getParentFile().mkdirs();
								try {
									fos = new FileOutputStream(file);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// PNG is lossless, so Bitmap.compress ignores the quality value
								// 90.
								newBitmap.compress(Bitmap.CompressFormat.PNG,
										90, fos);
								try {
									fos.flush();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									is2.close();
									is.close();
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							Log.i("yellowpage", "save logo to SD done");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 缩放Bitmap图片
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// The scale factors are the target size divided by the source size. Example: a 100x75
		// bitmap scaled to 90x90 gives 0.9 and 1.2.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) width / w);
		// The width scale is zero only when width is 0. It then falls back to the height ratio,
		// keeping the aspect ratio.
		if (scaleWidht == 0) {
			scaleWidht = ((float) height / h);
		}
		float scaleHeight = ((float) height / h);
		// A height of 0 reuses the width scale, so the image scales uniformly by width.
		if (height == 0) {
			scaleHeight = scaleWidht;
		}

		matrix.postScale(scaleWidht, scaleHeight);
		// The last argument, filter, turns on bilinear filtering while scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Returns null for an empty path or a missing file. With specifySize above zero, the image is
	 * subsampled so neither side greatly exceeds that size; otherwise it is decoded at full size.
	 */
	public Bitmap getBitmapFromSdcard(final String filePath,
			int specifySize/* 指定的宽和高 */) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		final File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		Bitmap bitmap = null;
		if (specifySize > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 不去读取图片像素信息
			opts.inJustDecodeBounds = true;
			// 读取图片，但是获取的只是图片的头文件信息，包括宽、高等信息
			BitmapFactory.decodeFile(filePath, opts);
			opts.inJustDecodeBounds = false;
			// Same rule as the logo download, with specifySize in place of 90. Example: 1000x600
			// with size 200 gives 600/200=3 and 1000/200=5, so the sample size is 5.
			int simpleWidth = (int) (opts.outHeight / (float) specifySize);
			int simpleHeight = (int) (opts.outWidth / (float) specifySize);
			int simpleSize = simpleWidth < simpleHeight ? simpleHeight
					: simpleWidth;
			simpleSize = simpleSize <= 0 ? 1 : simpleSize; // 缩放
			opts.inSampleSize = simpleSize;
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} else {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}

	public void saveMyBitmap(Bitmap mBitmap, String bitName) {
		// Writes into a fixed Note directory as a JPEG. This method does not create the directory,
		// so it must already exist for the stream to open.
		File f = new File("/sdcard/Note/" + bitName + ".jpg");

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Quality 100 keeps the most JPEG detail at the cost of file size.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
