package com.norbedex.transactionsmanager.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.adapter.ListSlidingMenuAdapter;
import com.norbedex.transactionsmanager.model.SlidingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity class
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Menu button rotation length in milliseconds.
	 */
	private static final int MENU_BUTTON_ANIMATION_LENGTH = 700;

	/**
	 * Must equal the index of the help item, the sixth one added in initializeMenuItemsList.
	 */
	private static final int HELP_MENU_ITEM_NUMBER = 5;

	/**
	 * Application context, for resources and data access outside the activities
	 */
	public static Context sContext;

	/**
	 * Sets up the sliding menu, header, custom toast and menu button
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses inflate their own layout into main_frame of this content view after calling
		// super.onCreate.
		setContentView(R.layout.activity_base);

		// The application context, so that no destroyed activity stays reachable from here.
		sContext = getApplicationContext();

		// Runs after setContentView, because attachToActivity wraps the content that is already
		// set.
		configureSlidingMenu();

		mTvHeader = (TextView) findViewById(R.id.tv_header);
		initializeCustomToast();

		// Must be assigned before configureMenuButtonAnimation, which targets this button.
		mBtnMenu = (ImageButton) findViewById(R.id.slidingMenuBtn);

		configureMenuButtonAnimation();

		// set touch listener to the base layout, to be able to hide keyboard when perform
		// touch outside (not to EditTexts!)
		final RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.rl_base_main);
		baseLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				hideSoftKeyboard();
				// Returns false so the touch is not consumed and child views still get it.
				return false;
			}
		});

		// handle sliding menu item clicks
		final ListView slidingMenuListView = (ListView) findViewById(R.id.lv_sliding_menu_list);
		slidingMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Positions follow the order of items in initializeMenuItemsList, so reordering
				// one requires reordering the other.
				switch (position) {
					case ListActiveDealsActivity.ACTIVITY_NUMBER:
						Intent activeDealsIntent = new Intent(getApplicationContext(), ListActiveDealsActivity.class);
						// CLEAR_TOP reuses an existing instance of the target and removes
						// activities above it.
						activeDealsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(activeDealsIntent);
						addActivitiesAnimation();
						break;
					case AddDealActivity.ACTIVITY_NUMBER:
						Intent addDealIntent = new Intent(getApplicationContext(), AddDealActivity.class);
						addDealIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(addDealIntent);
						addActivitiesAnimation();
						break;
					case QuickAddExpenseActivity.ACTIVITY_NUMBER:
						Intent quickAddExpenseIntent = new Intent(getApplicationContext(), QuickAddExpenseActivity.class);
						quickAddExpenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(quickAddExpenseIntent);
						addActivitiesAnimation();
						break;
					case ListCompletedDealsActivity.ACTIVITY_NUMBER:
						Intent completedDealsIntent = new Intent(getApplicationContext(), ListCompletedDealsActivity.class);
						completedDealsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(completedDealsIntent);
						addActivitiesAnimation();
						break;
          case ReportsActivity.ACTIVITY_NUMBER:
            Intent reportsIntent = new Intent(getApplicationContext(), ReportsActivity.class);
            reportsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reportsIntent);
            addActivitiesAnimation();
            break;
					// Sets the pressed flag so showHelpPopup acts, and resets the shown flag so
					// getSystemService stops clearing it.
					case HELP_MENU_ITEM_NUMBER:
						// last item in the array = help
						setHelpBtnPressed(true);
						showHelpPopup(getHelpText());
						setHelpBtnPressed(true);
						mHelpPopupIsShown = false;
						break;
					default:
						break;
				}
			}
		});

		initializeMenuItemsList();

		// Initialize a new instance of ListSlidingMenuAdapter class and set it to ListView.
		ListSlidingMenuAdapter menuListAdapter = new ListSlidingMenuAdapter(this, mSlidingMenuItems);
		slidingMenuListView.setAdapter(menuListAdapter);
	}

	/**
	 * Shows help only while the pressed flag is set and the sliding menu is open. The popup is
	 * built after the menu finishes closing; otherwise nothing happens.
	 */
	public void showHelpPopup(final String popupHelpText) {
		Log.d("Base", "show popup start " + isHelpBtnPressed());
		if (isHelpBtnPressed()) {
			Log.d("Base", "show popup if true " + isHelpBtnPressed());
			if (mMenu.isMenuShowing()) {
				mMenu.showContent(true);
				mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
					@Override
					public void onClosed() {
						if (isHelpBtnPressed()) {
							// Cleared first, so later menu closes with this listener still
							// attached don't rebuild the popup.
							setHelpBtnPressed(false);

							// inflate the layout of the popup window
							final LayoutInflater inflater =
									(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							final View popupView = inflater.inflate(R.layout.popup_help, null);
							mHelpPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
															   LinearLayout.LayoutParams.WRAP_CONTENT);

							// for back button to make it work
							mHelpPopupWindow.setBackgroundDrawable(
									new BitmapDrawable(getResources(), ""));
							mHelpPopupWindow.setOutsideTouchable(true);
							final TextView tvHelpInfo = (TextView) popupView.findViewById(R.id.tv_help);
							tvHelpInfo.setText(popupHelpText);
							tvHelpInfo.setMovementMethod(new ScrollingMovementMethod());

							// Anchored to the activity's window and centred on screen.
							mHelpPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
							mHelpPopupIsShown = true;

							// just override highest window
							// to avoid keyboard disappearance
							mHelpPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// Resets the activity window background to opaque white after
									// the popup closes.
									Drawable d = new ColorDrawable(Color.WHITE);
									getWindow().setBackgroundDrawable(d);
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Initializes sliding menu items list to. Here where can be find all list items names and drawables
	 */
	private void initializeMenuItemsList() {
		// Initialize a new instance of sliding menu list class.
		mSlidingMenuItems = new ArrayList<>();
		// Initialize a new sliding menu list items,  add a list item to sliding menu list.
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_wallet_travel_grey600_36dp, R.drawable.ic_wallet_travel_white_36dp,
				getResources().getString(R.string.active_deals)));
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_add_circle_outline_grey600_36dp, R.drawable.ic_add_circle_outline_white_36dp,
				getResources().getString(R.string.add_new_deal)));
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_add_shopping_cart_grey600_36dp, R.drawable.ic_add_shopping_cart_white_36dp,
				getResources().getString(R.string.quick_add_expense)));
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_work_grey600_36dp, R.drawable.ic_work_white_36dp,
				getResources().getString(R.string.completed_deals)));
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_dvr_grey600_36dp, R.drawable.ic_dvr_white_36dp,
				getResources().getString(R.string.reports)));
		mSlidingMenuItems.add(new SlidingMenuItem(
				R.drawable.ic_help_grey600_36dp, R.drawable.ic_help_white_36dp,
				getResources().getString(R.string.help_and_tips)));
	}

	/**
	 * Configures sliding menu button animation when it's pressed. Shows the menu when the animation starts
	 */
	private void configureMenuButtonAnimation() {
		// The cast requires the animation_rotating resource to be an objectAnimator.
		mMenuButtonAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
				getApplicationContext(), R.animator.animation_rotating);
		mMenuButtonAnimator.setTarget(mBtnMenu);
		mMenuButtonAnimator.setDuration(MENU_BUTTON_ANIMATION_LENGTH);
		mMenuButtonAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
				// The menu opens when the rotation starts, not when it ends.
				hideSoftKeyboard();
				mMenu.showMenu();
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// no need to override
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				// no need to override
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
				// no need to override
			}
		});
	}

	/**
	 * Hides soft keyboard if it is shown
	 */
	protected void hideSoftKeyboard() {
		// keyboard is shown
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides the keyboard when an input method is accepting text. The window token comes
		// from the activity's window.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Initializes views that are responsible for custom toast message displaying
	 */
	private void initializeCustomToast() {
		LayoutInflater inflater = getLayoutInflater();
		// The toast view is inflated once and reused. Each message only replaces its text.
		layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
		customToast = new Toast(getApplicationContext());
		customToast.setDuration(Toast.LENGTH_SHORT);
	}

	/**
	 * Shows custom message from input string {@link String text}
	 *
	 * @param text Input string for showing message within a custom toast
	 */
	protected void showMessageInACustomToast(final String text) {
		TextView toastTv = (TextView) layout.findViewById(R.id.toast_tv);
		toastTv.setText(text);
		customToast.setView(layout);
		customToast.show();
	}

	/**
	 * Sets the header for the element, corresponds to {@link R.id.tv_header}
	 *
	 * @param header Header text
	 */
	protected void setHeader(final String header) {
		mTvHeader.setText(header);
	}

	/**
	 * Initialize SlidingMenu instance and create a SlidingMenu based on <b>sliding_menu.xml</b>
	 */
	private void configureSlidingMenu() {
		mMenu = new SlidingMenu(this);
		// With margin touch mode, a swipe opens the menu only from the screen edge.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mMenu.setFadeDegree(0.35F);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.sliding_menu);
		mMenu.setShadowDrawable(R.drawable.shadow_menu);
		mMenu.setShadowWidth(
				(int) getResources().getDimension(R.dimen.shadow_width));
		mMenu.setBehindWidth(
				(int) getResources().getDimension(R.dimen.slidingmenu_width));
		mMenu.setMode(SlidingMenu.LEFT);
		mMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * Starts an animation after sliding menu button {@link R.id.slidingMenuBtn} is clicked
	 *
	 * @param v Clicked view
	 */
	public void menuClicked(final View v) {
		switch (v.getId()) {
			case R.id.slidingMenuBtn:
				mMenuButtonAnimator.start();
				break;
		}
	}

	/**
	 * Sets filter to the specified Edit Text to filter user's input
	 * <p/>
	 * Maximum 30 symbols are allowed before the decimal point
	 * Maximum 2 symbols are allowed  after decimal point
	 *
	 * @param currencyEditText EditText to be filtered
	 */
	protected void setEditTextCurrencyFormat(final EditText currencyEditText) {
		// The candidate text is the field as it would be after the edit: the typed source
		// replaces dest from dstart to dend. For example, "4" typed at the end of "12.3" gives
		// "12.34", which is accepted, and "5" typed at the end of "12.34" is rejected. A lone "."
		// becomes "0.", and a first "0" is rejected.
		// Whatever passes these checks still goes through DigitsKeyListener, which allows only
		// unsigned digits and one decimal point.
		currencyEditText.setFilters(new InputFilter[] {
				new DigitsKeyListener(false, true) {
					int beforeDecimal = 30;
					int afterDecimal = 2;

					@Override
					public CharSequence filter(final CharSequence source, final int start, final int end,
											   final Spanned dest, final int dstart, final int dend) {
						String temp = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
								+ dest.subSequence(dend, dest.length());

						if (temp.equals(".")) {
							return "0.";
						} else if (temp.equals("0")) {
							return "";
						} else if (temp.equals(".")) {
							return "0.";
						} else if (temp.contains(".")) {
							if (temp.substring(temp.indexOf(".") + 1)
									.length() > afterDecimal) {
								return "";
							}
						} else {
							if (temp.length() > beforeDecimal) {
								return "";
							}
						}
						return super.filter(source, start, end, dest, dstart, dend);
					}
				},
		});
	}

	/**
	 * Appends missing zeros to the given currency unit {code EditText} in accordance with
	 * required currency format (#0.00).
	 *
	 * @param currency EditText that the format will be applied to
	 */
	protected void adjustDecimalCurrencyFormat(final EditText currency) {
		// "5.5" becomes "5.50" and "5." becomes "5.00". Text with no point, with two decimals, or
		// that is empty is returned unchanged.
		String textCurrency = currency.getText().toString();
		if (textCurrency.indexOf('.') >= 0 && textCurrency.indexOf('.') ==
				textCurrency.length() - 2) {
			textCurrency = textCurrency + "0";
		} else if (textCurrency.indexOf('.') ==
				textCurrency.length() - 1 &&
				textCurrency.length() > 0) {
			textCurrency = textCurrency + "00";
		} else {
			return;
		}
		// The field is cleared, then the padded text is set; both pass through the currency filter.
		currency.getText().clear();
		currency.setText(textCurrency);
	}

	/**
	 * Override pending transfer from one activity to another from standard (take place immediately)
	 * to the soft sliding one.
	 */
	protected void addActivitiesAnimation() {
			overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	/**
	 * Closes sliding menu or help popup on pressing back button
	 */
	@Override
	public void onBackPressed() {
		// Back closes the menu first, then the help popup. Only then does it leave the activity,
		// with the reverse animation.
		if (mMenu.isMenuShowing()) {
			mMenu.showContent(true);
		} else if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
			mHelpPopupWindow.dismiss();
			setHelpBtnPressed(false);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.animation_back_in, R.anim.animation_back_out);
		}
	}

	@Override
	protected void onStop() {
		// The menu is closed and the popup dismissed so neither is left open when the activity is
		// no longer visible.
		closeSlidingMenu();
		if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
			mHelpPopupWindow.dismiss();
		}
		super.onStop();
	}

	/**
	 * Returns the state of the sliding menu
	 *
	 * @return true if menu is shown
	 * <br> false if menu is hidden
	 */
	protected boolean isMenuShown() {
		return mMenu.isMenuShowing();
	}

	/**
	 * Closes sliding menu if it is showed
	 */
	protected void closeSlidingMenu() {
		if (mMenu.isMenuShowing()) {
			mMenu.showContent(true);
		}
	}

	/**
	 * Returns the state of the help button pressing flag.
	 *
	 * @return Returns true if it's pressed and false otherwise.
	 */
	protected boolean isHelpBtnPressed() {
		return mHelpBtnPressed;
	}

	/**
	 * Sets the state of the help button pressing flag.
	 *
	 * @param helpBtnPressed Set it to true if it's pressed and false otherwise.
	 */
	protected void setHelpBtnPressed(final boolean helpBtnPressed) {
		mHelpBtnPressed = helpBtnPressed;
	}

	/**
	 * Resets the help button pressing flag once the help popup has been shown.
	 *
	 * @param name System service found by name.
	 */
	@Override
	public Object getSystemService(@NonNull final String name) {
		// Once the popup has been shown, any system service lookup clears the pressed flag. This
		// includes the keyboard hiding calls.
		if (mHelpPopupIsShown) {
			setHelpBtnPressed(false);
		}
		return super.getSystemService(name);
	}

	/**
	 * @param view Used as a window token for querying the current input method.
	 */
	protected void hideKeyboard(final View view) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public PopupWindow getmHelpPopupWindow() {
		return mHelpPopupWindow;
	}

	/**
	 * Returns the text that will be displayed in help popup when performing
	 * some activities
	 *
	 * @return Text to be inflated into the popup window
	 */
	protected abstract String getHelpText();

	//Help popup that is shown when help button is clicked.
	private PopupWindow mHelpPopupWindow;
	// Help button was clicked and help popup is being shown.
	private boolean mHelpBtnPressed;
	// A flag that checks if the help popup is being shown.
	private boolean mHelpPopupIsShown;
	/**
	 * Static, so it is shared by all activities and reassigned on every onCreate.
	 */
	protected static ImageButton mBtnMenu;
	private SlidingMenu mMenu;
	private ObjectAnimator mMenuButtonAnimator;
	private TextView mTvHeader;
	// Custom toast objects to display custom message
	private Toast customToast;
	private View layout;
	// List where contain of slidingmenu items is.
	private List<SlidingMenuItem> mSlidingMenuItems;

}
