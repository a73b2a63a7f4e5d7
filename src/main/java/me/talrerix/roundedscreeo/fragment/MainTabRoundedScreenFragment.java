/*
 * Fragment screen that lets the user switch a rounded-corner overlay on and off and change its
 * corner radius and color, passing each change to a bound RoundedScreenService. The service is
 * bound in onStart and unbound in onStop. Control calls go through only after onServiceConnected,
 * which also runs any start that was waiting and copies the service's running state, radius and
 * color into the two setting views. Turning the overlay on first checks the draw-over-other-apps
 * permission, asks for it through the system settings screen, and tries again in onActivityResult.
 * Each setting change also re-arms a one-second delayed task that may show an interstitial ad on
 * every third run, and a rating prompt appears when the service is found running and the app is
 * not marked rated.
 */
package me.talrerix.roundedscreeo.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.service.RoundedScreenService;
import me.talrerix.roundedscreeo.util.AppConfig;
import me.talrerix.roundedscreeo.util.DLog;
import me.talrerix.roundedscreeo.util.RoundedScreenPreference;
import me.talrerix.roundedscreeo.view.ColorSettingView;
import me.talrerix.roundedscreeo.view.ScreenSettingView;

public class MainTabRoundedScreenFragment extends Fragment {
	private static final String TAG = MainTabRoundedScreenFragment.class.getSimpleName();
	/**
	 * Request code sent with the overlay settings intent; onActivityResult ignores results that
	 * carry any other code.
	 */
	private static final int REQUEST_CODE_OVERLAY_PERMISSION = 100;

	private RoundedScreenService roundedScreenService = null;
	/**
	 * Becomes true only in onServiceConnected, not when bindService is called. Until then, every
	 * service control call below does nothing, except that a start waits in startPending, and
	 * onStop skips unbinding.
	 */
	boolean serviceBinded = false;
	/**
	 * Set when a start is asked for before the service connects. onServiceConnected clears it and
	 * makes the start, and stopRoundScreen clears it so turning the switch off cancels a waiting
	 * start.
	 */
	private boolean startPending = false;

	private ScreenSettingView screenSettingView = null;
	private ColorSettingView colorSettingView = null;

	private AdView bigBannerAdView = null;
	private InterstitialAd interstitialAd = null;
	/**
	 * Counts runs of screenAdvertisementTask over the fragment's life; only its remainder modulo 3
	 * is used.
	 */
	private int screenAdvertisementCount = 0;
	/**
	 * Created without a looper argument, so the delayed ad task runs on the looper of the thread
	 * that constructed the fragment.
	 */
	private Handler handler = new Handler();
	private Runnable screenAdvertisementTask = new Runnable() {
		@Override
		public void run() {
			try {
				DLog.d(TAG, "screen advertisement task : " + screenAdvertisementCount);
				// Shows an ad only when the count before the increment is 2, 5, 8 and so on:
				// counts 0 and 1 pass, and 2 shows one if it is loaded. The count rises even when
				// no ad is ready, so a missed third run waits for the next third run.
				if (screenAdvertisementCount % 3 == 2 && interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
				screenAdvertisementCount++;
			} catch (Exception e) {
				DLog.e(TAG, "screen radius ad task error", e);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = null;
		try {
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.main_tab_rounded_screen_fragment_layout, container, false);
			bigBannerAdView = view.findViewById(R.id.big_banner_ad_view);
			screenSettingView = view.findViewById(R.id.screen_setting_view);
			colorSettingView = view.findViewById(R.id.color_setting_view);

			// The listener fields are assigned when the fragment is constructed, so they are
			// already non-null here.
			screenSettingView.setChangeListener(screenSettingChangeListener);
			colorSettingView.setChangeListener(colorSettingChangeListener);

			admobBannerLoad();
			interstitialAdInit();
		} catch (Exception e) {
			DLog.e(TAG, "on create view error", e);
			// A failure while inflating or wiring returns null, so the fragment shows no view
			// rather than a half-built one.
			view = null;
		}
		return view;
	}

	private void admobBannerLoad() {
		try {
			AdRequest.Builder bannerAdBuilder = new AdRequest.Builder();
			if (AppConfig.TEST_MODE) {
				bannerAdBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
			}

			if (bigBannerAdView != null) {
				bigBannerAdView.loadAd(bannerAdBuilder.build());
			}
		} catch (Exception e) {
			DLog.e(TAG, "admob banner load error", e);
		}
	}

	private void interstitialAdInit() {
		try {
			interstitialAd = new InterstitialAd(getContext());
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
			// Each closed ad triggers the next load, so a fresh ad can be ready for the next third
			// run of the task.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					try {
						// 전면 광고 닫힐때 다음 전면 광고 로딩
						loadNextInterstitialAd();
					} catch (Exception e) {
						DLog.e(TAG, "finish error", e);
					}
				}
			});
			// First load; after this, loads happen only when an ad is closed.
			loadNextInterstitialAd();
		} catch (Exception e) {
			DLog.e(TAG, "interstitial ad init error", e);
		}
	}

	private void loadNextInterstitialAd() {
		try {
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			if (AppConfig.TEST_MODE) {
				adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
			}
			if (interstitialAd != null) {
				interstitialAd.loadAd(adRequestBuilder.build());
			}
		} catch (Exception e) {
			DLog.e(TAG, "load next interstitial ad error", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending ad task so it cannot fire after the fragment is destroyed.
		handler.removeCallbacks(screenAdvertisementTask);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding follows the visible lifetime: the fragment binds at each onStart and unbinds at
		// each onStop, so the service reference is refreshed every time the screen returns.
		bindRoundedService();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindRoundedService();
	}

	private void bindRoundedService() {
		try {
			Intent serviceIntent = new Intent(getContext(), RoundedScreenService.class);
			// BIND_AUTO_CREATE creates the service if needed. The connection result arrives later
			// in serviceConnection, not in this call.
			getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			DLog.e(TAG, "bind service error", e);
		}
	}

	private void unbindRoundedService() {
		try {
			if (serviceBinded == true) {
				getContext().unbindService(serviceConnection);
				// Cleared right after unbinding so a repeated onStop does not unbind twice.
				serviceBinded = false;
			}
		} catch (Exception e) {
			DLog.e(TAG, "unbind service error", e);
		}
	}

	/**
	 * 서비스 바인드 체크
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The cast holds only for the LocalBinder that RoundedScreenService returns; any
				// other binder throws, is logged, and leaves serviceBinded false.
				RoundedScreenService.LocalBinder binder = (RoundedScreenService.LocalBinder) service;
				roundedScreenService = binder.getService();
				serviceBinded = true;
				// The waiting start runs before updateViewData, so the view data is read after the
				// start request.
				if (startPending == true) {
					startPending = false;
					startRoundedScreen();
				}

				updateViewData();
			} catch (Exception e) {
				DLog.e(TAG, "on service connected error", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The service reference is kept, but clearing the flag makes every control call and
			// updateViewData skip it until the next connection.
			serviceBinded = false;
		}
	};

	private void updateViewData() {
		try {
			if (serviceBinded == true && roundedScreenService != null) {
				boolean isRunning = roundedScreenService.isServiceRunning();
				int screenColor = roundedScreenService.getScreenColor();
				float screenRadius = roundedScreenService.getScreenRadius();

				if (screenSettingView != null) {
					screenSettingView.setSettingValue(isRunning, screenRadius);
				}
				if (colorSettingView != null) {
					colorSettingView.setSettingValue(screenColor);
				}
				// This runs on every connection that finds the service running, so the prompt
				// comes back at each onStart until the app is marked rated. Cancel in the dialog
				// does not set that flag.
				if (isRunning == true) {
					boolean isRated = RoundedScreenPreference.isRatedApp(getContext());
					if (isRated == false) {
						showRatingDialog(getContext());
					}
				}
			}
		} catch (Exception e) {
			DLog.e(TAG, "update view data error", e);
		}
	}

	private void checkPermissionAndStartRoundScreen() {
		try {
			// Below Android M hasDrawOverlayPermission reports true, so the request dialog is
			// reached only on M and later.
			if (hasDrawOverlayPermission() == false) {
				// 동의 필요
				showOverlayRequestDialog();
			} else {
				// 서비스 시작
				startRoundedScreen();
			}
		} catch (Exception e) {
			DLog.e(TAG, "screen list button click error", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not used; whether the permission was granted is read again from
		// Settings.canDrawOverlays.
		if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
			try {
				if (hasDrawOverlayPermission() == true) {
					// 서비스 시작
					startRoundedScreen();
				} else {
					showOverlayErrorDialog();
				}
			} catch (Exception e) {
				DLog.e(TAG, "on activity result error", e);
			}
		}
	}

	/**
	 * 오버레이 퍼미션 요청
	 */
	private void requestDrawOverlayPermission() {
		try {
			// The settings action and Settings.canDrawOverlays exist only from M on; older
			// versions grant the overlay at install.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
				startActivityForResult(overlayIntent, REQUEST_CODE_OVERLAY_PERMISSION);
			}
		} catch (Exception e) {
			DLog.e(TAG, "request draw overlay permission error", e);
		}
	}

	/**
	 * 오버레이 퍼미션 체크
	 */
	private boolean hasDrawOverlayPermission() {
		// Starts as true, so an exception in the check counts as permitted, and below M the
		// permission is assumed.
		boolean isPermitted = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext()) == false) {
				isPermitted = false;
			}
		} catch (Exception e) {
			DLog.e(TAG, "has draw overlay permission error", e);
		}
		return isPermitted;
	}

	// ---------------------------------------------------------------------------
	// 롤드스크린 서비스 제어 함수 시작
	// ---------------------------------------------------------------------------

	/**
	 * 롤드스크린 서비스 시작
	 */
	private void startRoundedScreen() {
		try {
			// If the switch is turned on, or the permission comes back, before the service connects,
			// the start waits and onServiceConnected makes it.
			if (serviceBinded == true && roundedScreenService != null) {
				roundedScreenService.startRoundedScreen();
			} else {
				startPending = true;
			}
		} catch (Exception e) {
			DLog.e(TAG, "start broken screen error", e);
		}
	}

	/**
	 * 롤드스크린 서비스 종료 요청
	 */
	private void stopRoundScreen() {
		try {
			startPending = false;
			// Unlike a start, a stop is not queued: if the service is not connected, the request
			// is dropped.
			if (serviceBinded == true && roundedScreenService != null) {
				roundedScreenService.stopRoundedScreen();
			}
		} catch (Exception e) {
			DLog.e(TAG, "stop broken screen error", e);
		}
	}

	private void setScreenColor(int color) {
		try {
			// Color and radius changes made while unbound are dropped, not queued. updateViewData
			// shows the service's own values again on the next connection.
			if (serviceBinded == true && roundedScreenService != null) {
				roundedScreenService.setScreenColor(color);
			}
		} catch (Exception e) {
			DLog.e(TAG, "set screen color error", e);
		}
	}

	private void setScreenRadius(float radius) {
		try {
			if (serviceBinded == true && roundedScreenService != null) {
				roundedScreenService.setScreenRadius(radius);
			}
		} catch (Exception e) {
			DLog.e(TAG, "set screen radius error", e);
		}
	}

	// ---------------------------------------------------------------------------
	// 롤드스크린 서비스 제어 함수 끝
	// ---------------------------------------------------------------------------

	/**
	 * 오버레이 퍼미션이 필요하다는걸 알려주는 다이얼로그
	 */
	private void showOverlayRequestDialog() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
						// The settings screen opens after the dialog is dismissed, and its outcome
						// comes back through onActivityResult with
						// REQUEST_CODE_OVERLAY_PERMISSION.
						requestDrawOverlayPermission();
					} catch (Exception e) {
						DLog.e(TAG, "ok click error", e);
					}
				}
			});
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						DLog.e(TAG, "cancel click error", e);
					}
				}
			});
			alert.setMessage(R.string.overlay_request_dialog_text);
			alert.show();
		} catch (Exception e) {
			DLog.e(TAG, "show overlay request dialog error", e);
		}
	}

	/**
	 * 오버레이 퍼미션을 부여 받지 못했을때 보여주는 다이얼로그
	 */
	private void showOverlayErrorDialog() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						DLog.e(TAG, "ok click error", e);
					}
				}
			});
			alert.setMessage(R.string.overlay_error_dialog_text);
			alert.show();
		} catch (Exception e) {
			DLog.e(TAG, "show overlay error dialog error", e);
		}
	}


	private ScreenSettingView.SettingChangeListener screenSettingChangeListener = new ScreenSettingView.SettingChangeListener() {
		@Override
		public void onStatusChanged(boolean isOn) {
			try {
				if (isOn) {
					checkPermissionAndStartRoundScreen();
				} else {
					stopRoundScreen();
				}
				// Removing before posting restarts the one-second delay, so a burst of changes
				// runs the task once and advances the count once. Example: three radius changes
				// 300 ms apart give one run, one second after the last change.
				handler.removeCallbacks(screenAdvertisementTask);
				handler.postDelayed(screenAdvertisementTask, 1000);
			} catch (Exception e) {
				DLog.e(TAG, "on status changed error", e);
			}
		}

		@Override
		public void onCornerRadiusChanged(float radius) {
			try {
				setScreenRadius(radius);

				handler.removeCallbacks(screenAdvertisementTask);
				handler.postDelayed(screenAdvertisementTask, 1000);
			} catch (Exception e) {
				DLog.e(TAG, "corner radius changed error", e);
			}
		}
	};

	private ColorSettingView.ColorChangeListener colorSettingChangeListener = new ColorSettingView.ColorChangeListener() {
		@Override
		public void onBackgroundColorChanged(int color) {
			try {
				setScreenColor(color);

				handler.removeCallbacks(screenAdvertisementTask);
				handler.postDelayed(screenAdvertisementTask, 1000);
			} catch (Exception e) {
				DLog.e(TAG, "on background color changed error", e);
			}
		}
	};

	/**
	 * 평가 알림 다이얼로그
	 */
	private static void showRatingDialog(final Context context) {
		// Static and given a context; a null context, as from a detached fragment, returns here
		// with no dialog.
		if (context == null) return;
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
						try {
							// Tries the store app URI first and falls back to the store web page
							// when no activity handles it.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						}
						// The flag is set only after one of the two activities starts. If the
						// fallback also throws, this line is skipped and the prompt shows again
						// later.
						RoundedScreenPreference.setRatedAppFlag(context, true);
					} catch (Exception e) {
						DLog.e(TAG, "open google play", e);
					}
				}
			});
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						DLog.e(TAG, "on click error", e);
					}
				}
			});
			alert.setNeutralButton(R.string.never_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
						// Sets the same flag as OK, so both stop future prompts, while Cancel
						// leaves the prompt for the next connection.
						RoundedScreenPreference.setRatedAppFlag(context, true);
					} catch (Exception e) {
						DLog.e(TAG, "on click error", e);
					}
				}
			});
			alert.setMessage(R.string.rating_dialog_message);
			alert.show();
		} catch (Exception e) {
			DLog.e(TAG, "show rating dialog error", e);
		}
	}
}
