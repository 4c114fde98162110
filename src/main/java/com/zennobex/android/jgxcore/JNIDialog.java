/*
 * Shows alerts, prompts, text, password and login dialogs, progress dialogs, image pickers, a web
 * dialog and a one-line input bar, all on behalf of a caller that is not the UI thread. The
 * blocking calls put their input in shared fields, post the dialog id to mDialogHandler, and wait
 * on mLocker until a button, a dismiss, onPause or onResume calls notifyAll. After waking they
 * read mReturnCode, mText, mUID and mPWD. Picked or captured images come back through
 * onActivityResult, which shrinks and re-encodes them as JPEG files and passes on the path. The
 * line-input bar is shown and hidden through mLineInputHandler, and its buttons post their result
 * with mGLView.queueEvent.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JNIDialog
{
   /**
    * Ids DIALOG_FIRST to DIALOG_LAST are the dialogs shown with Activity.showDialog. onPause and
    * onResume test this range, so new modal ids must stay inside it.
    */
   private final int DIALOG_NONE = 0;
   private final int DIALOG_FIRST = 1;
   private final int DIALOG_ALERT = 1;
   private final int DIALOG_PROMPT = 2;
   private final int DIALOG_TEXT = 3;
   private final int DIALOG_PASSWORD = 4;
   private final int DIALOG_OPENFILE = 5;
   private final int DIALOG_CAMERA = 6;
   private final int DIALOG_LOGIN = 7;
   private final int DIALOG_LAST = 7;
   /**
    * Kept outside DIALOG_FIRST to DIALOG_LAST so the web dialog is never dismissed by onPause or
    * onResume.
    */
   private final int DIALOG_WEBDIALOG = 100;
   
   /**
    * Request codes passed to startActivityForResult and matched again in onActivityResult.
    */
   private final int ACTION_OPENFILE = 1;
   private final int ACTION_TAKEPHOTO = 2;
   
   private JNIApp mMainApp = null;

   /**
    * Set on the handler's thread for each message it handles. It is reset to DIALOG_NONE by the
    * woken caller and by onPause and onResume.
    */
   private int mDialogID = DIALOG_NONE;

   /**
    * Monitor that the blocking calls wait on. Each button listener, dismiss listener, onPause and
    * onResume calls notifyAll on it.
    */
   public Object mLocker = new Object();
   /**
    * True while a blocking call or a progress dialog is pending. onPause and onResume only act
    * when it is set.
    */
   public Boolean mShowDialog = false;
   /**
    * 1 after OK and 0 otherwise. The handler sets it to 0 before showing, so closing a dialog
    * without a button reads as cancel.
    */
   private int mReturnCode = 0;
   /**
    * Carry the request into the dialog. For the text and password dialogs, mText also carries the
    * entered text back.
    */
   private String mTitle = null;
   private String mText = null;
   
   /**
    * A value of -1 selects the spinner style in showProgressDialog; any other value becomes the
    * bar's maximum.
    */
   private int mMaxValue = 0;
   
   /**
    * mUIDText and mPWDText are hints for the two login fields. mUID and mPWD hold the prefilled
    * values, and after OK they hold the entered ones.
    */
   private String mUIDText = "";
   private String mPWDText = "";
   private String mUID = "";
   private String mPWD = "";

   /**
    * File the camera app is asked to write. It is set when the camera intent goes out and cleared
    * once the result has been handled.
    */
   private File mTakenPhoto = null;
   
   /**
    * Each layout is built once in the constructor and reused for every showing. onPrepareDialog
    * refills its views.
    */
   private LinearLayout mAlertLayout = null;
   private TextView mAlertText = null;

   private LinearLayout mPromptLayout = null;
   private TextView mPromptText = null;

   private LinearLayout mTextLayout = null;
   private TextView mTextTitle = null;
   private EditText mTextEdit = null;

   private LinearLayout mPasswordLayout = null;
   private TextView mPasswordTitle = null;
   private EditText mPasswordEdit = null;

   private LinearLayout mLoginLayout = null;
   private TextView mLoginTitle = null;
   private EditText mLoginUIDEdit = null;
   private EditText mLoginPWDEdit = null;
   
   /**
    * The progress dialog on screen, or null when none is showing.
    */
   private ProgressDialog mProgress = null;

   private LinearLayout mLineInputLayout = null;
   private EditText mLineInputEditText = null;
   private Button mLineInputButton1 = null;
   private Button mLineInputButton2 = null;
   /**
    * Staged by startLineInput so that mLineInputHandler can read them on its own thread.
    */
   private String mLineInputText = "";
   private String mLineInputButton1Text = "";
   private String mLineInputButton2Text = "";
   
   /**
    * Builds every dialog view and the line-input bar once, against mMainActivity, and adds the bar
    * to mGameFrame. It reads mMainActivity and mGameFrame, so both must be set before
    * construction.
    */
   public JNIDialog(JNIApp mainApp)
   {
      mMainApp = mainApp;
      
      mAlertLayout = new LinearLayout(mMainApp.mMainActivity);
      mAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mAlertLayout.setGravity(Gravity.CENTER_HORIZONTAL);

      mAlertText = new TextView(mMainApp.mMainActivity);
      mAlertText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mAlertLayout.addView(mAlertText);

      mPromptLayout = new LinearLayout(mMainApp.mMainActivity);
      mPromptLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mPromptLayout.setGravity(Gravity.CENTER_HORIZONTAL);

      mPromptText = new TextView(mMainApp.mMainActivity);
      mPromptText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mPromptLayout.addView(mPromptText);

      mTextLayout = new LinearLayout(mMainApp.mMainActivity);
      mTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      mTextLayout.setOrientation(LinearLayout.VERTICAL);
      mTextLayout.setPadding(20, 0, 20, 0);

      mTextTitle = new TextView(mMainApp.mMainActivity);
      mTextTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // getTextSize returns pixels, so setting the size back in pixel units scales it exactly. For
      // example, a 16 px default becomes 19.2 px.
      mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextTitle.getTextSize() * 1.2f);
      mTextLayout.addView(mTextTitle);

      mTextEdit = new EditText(mMainApp.mMainActivity);
      mTextEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Horizontal scrolling keeps the input on one line, scrolling sideways instead of wrapping.
      mTextEdit.setHorizontallyScrolling(true);
      mTextLayout.addView(mTextEdit);

      mPasswordLayout = new LinearLayout(mMainApp.mMainActivity);
      mPasswordLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mPasswordLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      mPasswordLayout.setOrientation(LinearLayout.VERTICAL);
      mPasswordLayout.setPadding(20, 0, 20, 0);

      mPasswordTitle = new TextView(mMainApp.mMainActivity);
      mPasswordTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mPasswordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPasswordTitle.getTextSize() * 1.2f);
      mPasswordLayout.addView(mPasswordTitle);

      mPasswordEdit = new EditText(mMainApp.mMainActivity);
      mPasswordEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Masks the typed characters. The login password field below does the same.
      mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      mPasswordLayout.addView(mPasswordEdit);

      mLoginLayout = new LinearLayout(mMainApp.mMainActivity);
      mLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      mLoginLayout.setOrientation(LinearLayout.VERTICAL);
      mLoginLayout.setPadding(20, 0, 20, 0);

      mLoginTitle = new TextView(mMainApp.mMainActivity);
      mLoginTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mLoginTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLoginTitle.getTextSize() * 1.2f);
      mLoginTitle.setGravity(Gravity.CENTER_HORIZONTAL);
      mLoginLayout.addView(mLoginTitle);

      mLoginUIDEdit = new EditText(mMainApp.mMainActivity);
      mLoginUIDEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mLoginLayout.addView(mLoginUIDEdit);

      mLoginPWDEdit = new EditText(mMainApp.mMainActivity);
      mLoginPWDEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mLoginPWDEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      mLoginLayout.addView(mLoginPWDEdit);

      mLineInputLayout = new LinearLayout(mMainApp.mMainActivity);
      // These are FrameLayout params because the bar is a child of mGameFrame; Gravity.BOTTOM pins
      // it to the bottom edge.
      mLineInputLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

      mLineInputEditText = new EditText(mMainApp.mMainActivity);
      LinearLayout.LayoutParams lineInputEditTextParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            Gravity.CENTER_VERTICAL
      );
      // A weight of 1 lets the edit field take whatever width the two buttons leave.
      lineInputEditTextParam.weight = 1.0f;
      mLineInputEditText.setLayoutParams(lineInputEditTextParam);
      mLineInputLayout.addView(mLineInputEditText);

      mLineInputButton1 = new Button(mMainApp.mMainActivity);
      mLineInputButton1.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
      // Sets the width to 4 ems as a starting value. mLineInputHandler widens it to fit longer
      // labels.
      mLineInputButton1.setEms(4);
      mLineInputLayout.addView(mLineInputButton1);
      mLineInputButton1.setOnClickListener(new Button.OnClickListener() 
      {
         @Override
         public void onClick(View v) 
         {
        	 // Hides the bar and the keyboard, then reports code 1 with the text. The text is read
        	 // inside the runnable, so it is read on the GL thread when the event runs. If mGLView
        	 // is null, nothing is reported.
        	 mLineInputLayout.setVisibility(View.INVISIBLE);
        	 InputMethodManager imm = (InputMethodManager) mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	 if (imm != null)
        	 {
        		 imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
        	 }
                 if (mMainApp.mGLView != null)
                 {
                    mMainApp.mGLView.queueEvent(new Runnable()
                    {
                        public void run()
                        {
                            mMainApp.onLineInput(1, mLineInputEditText.getText().toString());
                        }
                    });
                 }
         }
       });

      mLineInputButton2 = new Button(mMainApp.mMainActivity);
      mLineInputButton2.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
      mLineInputButton2.setEms(4);
      mLineInputLayout.addView(mLineInputButton2);
      mLineInputButton2.setOnClickListener(new Button.OnClickListener() 
      {
         @Override
         public void onClick(View v) 
         {
        	 // Same as the first button, but it reports code 0.
        	 mLineInputLayout.setVisibility(View.INVISIBLE);
        	 InputMethodManager imm = (InputMethodManager) mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	 if (imm != null)
        	 {
        		 imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
        	 }
        	 if (mMainApp.mGLView != null)
        	 {
        		 mMainApp.mGLView.queueEvent(new Runnable()
        		 {
        			 public void run() 
        			 {
        				 mMainApp.onLineInput(0, mLineInputEditText.getText().toString());
        			 }
        		 });
        	 }
         }
       });
      // The bar starts hidden and appears only when mLineInputHandler gets what 1 or 2.
      mLineInputLayout.setVisibility(View.INVISIBLE);
      mMainApp.mGameFrame.addView(mLineInputLayout);
   }
   
   /**
    * Blocks until the alert is closed, or until onPause or onResume releases it. The caller must
    * not be the thread that owns mDialogHandler, because waiting there would stop the message that
    * shows the dialog from ever being handled.
    */
   public void alert(String text)
   {      
      mShowDialog = true;
      mText = text;
      mTitle = "";
      // The message's what field is the dialog id itself, which handleMessage passes to
      // showDialog.
      mDialogHandler.sendEmptyMessage(DIALOG_ALERT);
      synchronized(mLocker)
      {
         try 
         {
            // An interrupt is caught and ignored, so the call then returns as if the dialog had
            // closed.
            mLocker.wait();
         } 
         catch (InterruptedException e) 
         {
         }
      }
      // Clears the request state once woken, so onPause and onResume stop treating the dialog as
      // pending.
      mDialogID = DIALOG_NONE;
      mShowDialog = false;
   }
   
   /**
    * Returns 1 if OK was pressed. It returns 0 for Cancel, for a dismissal, or when onPause or
    * onResume closes the dialog.
    */
   public int prompt(String text)
   {
      mShowDialog = true;
      mText = text;
      mTitle = "";
      mDialogHandler.sendEmptyMessage(DIALOG_PROMPT);
      synchronized(mLocker)
      {
         try 
         {
            mLocker.wait();
         } 
         catch (InterruptedException e) 
         {
         }
      }
      mDialogID = DIALOG_NONE;
      mShowDialog = false;
      
      return mReturnCode;
   }
   
   /**
    * Returns the edited text only after OK. Otherwise it returns defaultText: for getText("Name",
    * t, 20, "abc"), pressing Cancel returns "abc" whatever was typed.
    */
   public String getText(String title, int type, int maxSize, String defaultText)
   {
      mShowDialog = true;
      mTitle = title;
      mText = defaultText;
      mDialogHandler.sendEmptyMessage(DIALOG_TEXT);
      synchronized(mLocker)
      {
         try 
         {
            mLocker.wait();
         } 
         catch (InterruptedException e) 
         {
         }
      }
      mDialogID = DIALOG_NONE;
      mShowDialog = false;
      
      if (mReturnCode == 1)
      {
         return mText;
      }

      return defaultText;
   }
   
   public String getPassword(String title, int maxSize)
   {
      mShowDialog = true;
      mTitle = title;
      // The empty mText is what onPrepareDialog puts in the password field, so each request starts
      // blank.
      mText = "";
      mDialogHandler.sendEmptyMessage(DIALOG_PASSWORD);
      synchronized(mLocker)
      {
         try 
         {
            mLocker.wait();
         } 
         catch (InterruptedException e) 
         {
         }
      }
      mDialogID = DIALOG_NONE;
      mShowDialog = false;
      
      if (mReturnCode == 1)
      {
         return mText;
      }

      // Null marks cancel, dismissal, or a release by onPause or onResume; an empty string means
      // OK with nothing typed.
      return null;
   }
   
   /**
    * Does not block. Unlike the other dialogs, it creates and shows the ProgressDialog directly on
    * the calling thread instead of posting to mDialogHandler.
    */
   public void showProgressDialog(String text, int max)
   {
      // Closes any earlier progress dialog first, so at most one is referenced by mProgress.
      dimissProgressDialog();
      
      mShowDialog = true;
      mMaxValue = max;
      try 
      {
         mProgress = new ProgressDialog(mMainApp.mMainActivity);
      	 // For example, max -1 gives an endless spinner, while max 100 gives a bar that
      	 // setProgressValue moves from 0 to 100.
      	 if (-1 == mMaxValue)
         {
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         }
      	 else
      	 {
      		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      		mProgress.setMax(mMaxValue);
      	 }
         mProgress.setMessage(text);
         // Not cancelable, so the user cannot close it with back; only dimissProgressDialog
         // removes it.
         mProgress.setCancelable(false);
         mProgress.show();
      }
      catch (Exception e) 
      {
      }
   }
   
   public void setProgressValue(int value)
   {
      // Does nothing when no progress dialog is showing.
      if (mProgress != null) 
      {
         mProgress.setProgress(value);
      }
   }
   
   /**
    * Can be called when nothing is showing. It always clears mShowDialog and mProgress, and any
    * exception from cancel is ignored.
    */
   public void dimissProgressDialog()
   {
      try 
      {
         if (mProgress != null)
         {
            mProgress.cancel();
         }
      } 
      catch (Exception _e) 
      {
      }
      mShowDialog = false;
      mProgress = null;
   }
   
   /**
    * Returns at once. The photo path arrives later through onActivityResult and onOpenOrTakeDone,
    * and only if the camera returns RESULT_OK.
    */
   public void takePhoto()
   {
      mDialogHandler.sendEmptyMessage(DIALOG_CAMERA);
   }
   
   public void openFile()
   {
      mDialogHandler.sendEmptyMessage(DIALOG_OPENFILE);
   }

   /**
    * result is both input and output. result[0] and result[1] prefill the user and password fields
    * through toString, so the array needs two non-null elements. On return they hold the entered
    * values after OK, or the prefilled strings otherwise. The method returns 1 for OK and 0
    * otherwise.
    */
   public int login(String title, String uidText, String pwdText, Object[] result)
   {      
      mShowDialog = true;
      mTitle = title;
      mUIDText = uidText;
      mPWDText = pwdText;
      
      mUID = result[0].toString();
      mPWD = result[1].toString();
      
      mDialogHandler.sendEmptyMessage(DIALOG_LOGIN);
      synchronized(mLocker)
      {
         try 
         {
            mLocker.wait();
         } 
         catch (InterruptedException e) 
         {
         }
      }
      mDialogID = DIALOG_NONE;
      mShowDialog = false;
      result[0] = mUID;
      result[1] = mPWD;
      
      return mReturnCode;
   }

   /**
    * Does not block and does not set mShowDialog, so onPause and onResume leave the web dialog
    * alone. The url travels in msg.obj.
    */
   public void openWebDialog(String url)
   {
      Message msg = new Message();
      msg.what = DIALOG_WEBDIALOG;
      msg.obj = url;
      mDialogHandler.sendMessage(msg);
   }

   /**
    * initResult becomes the message code: 1 or 2 shows the bar, 0 hides it, and any other value
    * does nothing. The strings are stored before the message is sent, so the handler sees them.
    */
   public void startLineInput(int initResult, String text, String btn1, String btn2)
   {
	   mLineInputText = text;
	   mLineInputButton1Text = btn1;
	   mLineInputButton2Text = btn2;
	   mLineInputHandler.sendEmptyMessage(initResult);
   }
   
   public void stopLineInput()
   {
	   mLineInputHandler.sendEmptyMessage(0);
   }

   /**
    * A Handler made with no arguments binds to the Looper of the thread that constructs this
    * object. Every dialog is therefore shown on that thread, and that thread needs a Looper.
    */
   public Handler mDialogHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         mDialogID = msg.what;
         switch (msg.what)
         {
         case DIALOG_ALERT: 
         case DIALOG_PROMPT: 
         case DIALOG_TEXT: 
         case DIALOG_PASSWORD:
         case DIALOG_LOGIN:
            {
               // Clears any result left from an earlier request before showing this one.
               mReturnCode = 0;
               // Activity.showDialog creates a dialog for each id only once and reuses it.
               // onPrepareDialog runs before every showing, and onCreateDialog and onPrepareDialog
               // here take the same arguments.
               mMainApp.mMainActivity.showDialog(mDialogID);
            }
            break;
         case DIALOG_OPENFILE:
            {
               Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
               intent.setType("image/*");
               mMainApp.mMainActivity.startActivityForResult(intent, ACTION_OPENFILE);
            }
            break;
         case DIALOG_CAMERA:
            {
               final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               // Names the output after the current time in milliseconds, so a value of 123456
               // gives 123456.jpg in the temp directory. EXTRA_OUTPUT tells the camera to write
               // the full image to that file.
               mTakenPhoto = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", System.currentTimeMillis()));
               intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakenPhoto));
               mMainApp.mMainActivity.startActivityForResult(intent, ACTION_TAKEPHOTO);
            }
            break;
         case DIALOG_WEBDIALOG:
            {
               // Uses the "Loading" property as the waiting text, and falls back to "Loading..."
               // when it is missing.
               String tips = mMainApp.getProperty("Loading");
               if (tips == null) 
               {
                  tips = "Loading...";
               }

               new WebDialog(mMainApp.mMainActivity, msg.obj.toString(), tips).show();
            }
            break;
         }
      }
   };
   
   /**
    * Bound to the constructing thread's Looper, like mDialogHandler. Message 0 hides the bar; 1
    * and 2 show it with the staged text.
    */
   public Handler mLineInputHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
   		  InputMethodManager imm = (InputMethodManager) mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);         
    	  switch (msg.what)
    	  {
    	  case 0: //Hide
    		  // Hides the bar only if it is showing. The keyboard is asked to hide either way.
    		  if (View.INVISIBLE != mLineInputLayout.getVisibility())
    		  {
    			  mLineInputLayout.setVisibility(View.INVISIBLE);
    		  }
        	  if (imm != null)
        	  {
        		  imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	  }
    		  break;
		  
    	  case 1: //Show
    	  case 2:
        	  mLineInputLayout.setVisibility(View.VISIBLE);
        	  // Brings the bar in front of the frame's other children so nothing drawn later
        	  // covers it.
        	  mMainApp.mGameFrame.bringChildToFront(mLineInputLayout);
        	  mLineInputEditText.setText(mLineInputText);
        	  // Widens each button to fit its label, never below 4 ems. For example, "Send" (4
        	  // characters) stays at 4, while "Confirm" (7) gets 7.
        	  mLineInputButton1.setEms(Math.max(4, mLineInputButton1Text.length()));
        	  mLineInputButton1.setText(mLineInputButton1Text);
        	  mLineInputButton2.setEms(Math.max(4, mLineInputButton2Text.length()));
        	  mLineInputButton2.setText(mLineInputButton2Text);
        	  if (imm != null)
        	  {
        		  // SHOW_FORCED opens the keyboard even though the request is not tied to a user
        		  // tap on the field.
        		  imm.showSoftInput(mLineInputEditText, InputMethodManager.SHOW_FORCED);
        	  }
    		  mLineInputLayout.refreshDrawableState();
    		  break;
    	  }
      }
   };
   
   /**
    * Builds one of the five blocking dialogs. Button labels come from the "OK" and "Cancel"
    * properties, falling back to the English words.
    */
   public Dialog onCreateDialog(int id)
   {
      String ok = "OK";
      String _ok = mMainApp.getProperty("OK");
      if (_ok != null) 
      {
         ok = _ok;
      }
      String cancel = "Cancel";
      String _cancel = mMainApp.getProperty("Cancel");
      if (_cancel != null) 
      {
         cancel = _cancel;
      }
      final String ok_str = ok;
      final String cancel_str = cancel;

      switch (id)
      {
      case DIALOG_ALERT: 
         {
            // The OK listener is empty because the dialog dismisses itself after a click, and the
            // dismiss listener wakes the caller. mReturnCode stays 0 for an alert.
            AlertDialog dialog = new AlertDialog.Builder(mMainApp.mMainActivity)
               .setTitle(mTitle)
               .setView(mAlertLayout)
               .setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                  }
            }).create();
            // Dismissal by back or by a button both end here, so every way of closing releases the
            // waiting caller.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
               @Override
               public void onDismiss(DialogInterface dlg)
               {
                  synchronized(mLocker)
                  {
                     mLocker.notifyAll();
                  }
               }
            });
            return dialog;
         }
      case DIALOG_PROMPT:
         {
            AlertDialog dialog = new AlertDialog.Builder(mMainApp.mMainActivity)
               .setTitle(mTitle)
               .setView(mPromptLayout)
               .setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     // The code is set before notifyAll. Leaving the synchronized block makes it
                     // visible to the caller when it wakes.
                     mReturnCode = 1;
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               })
               .setNegativeButton(cancel_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 0;
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               }).create();
            // After a button click, this listener notifies again. By then the caller has already
            // left wait, so the second notifyAll finds no waiter.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
               @Override
               public void onDismiss(DialogInterface dlg)
               {
                  synchronized(mLocker)
                  {
                     mLocker.notifyAll();
                  }
               }
            });
            return dialog;
         }
      case DIALOG_TEXT:
         {
            // Fills the views for the first showing. onPrepareDialog repeats this for later
            // showings of the reused dialog.
            mTextEdit.setText(mText);
            mTextTitle.setText(mTitle);
            
            AlertDialog dialog = new AlertDialog.Builder(mMainApp.mMainActivity)
               .setTitle("")
               .setView(mTextLayout).setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 1;
                     // mText is replaced only on OK. On cancel, getText ignores mText and returns
                     // defaultText.
                     mText = mTextEdit.getText().toString();
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               })
               .setNegativeButton(cancel_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 0;
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
               @Override
               public void onDismiss(DialogInterface dlg)
               {
                  synchronized(mLocker)
                  {
                     mLocker.notifyAll();
                  }
               }
            });
            return dialog;
         }
      case DIALOG_PASSWORD:
         {
            mPasswordTitle.setText(mTitle);
            
            AlertDialog dialog = new AlertDialog.Builder(mMainApp.mMainActivity)
               .setTitle("")
               .setView(mPasswordLayout)
               .setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 1;
                     // The typed password is copied out before the dialog is dismissed and the
                     // caller wakes.
                     mText = mPasswordEdit.getText().toString();
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               })
               .setNegativeButton(cancel_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 0;
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
               @Override
               public void onDismiss(DialogInterface dlg)
               {
                  synchronized(mLocker)
                  {
                     mLocker.notifyAll();
                  }
               }
            });
            return dialog;
         }
      case DIALOG_LOGIN:
         {
            mLoginTitle.setText(mTitle);
            mLoginUIDEdit.setText(mUID);
            mLoginUIDEdit.setHint(mUIDText);
            mLoginPWDEdit.setText(mPWD);
            mLoginPWDEdit.setHint(mPWDText);
            
            AlertDialog dialog = new AlertDialog.Builder(mMainApp.mMainActivity)
               .setTitle("")
               .setView(mLoginLayout)
               .setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 1;
                     // Both fields are read only on OK. On cancel, mUID and mPWD keep the values
                     // login copied from result.
                     mUID = mLoginUIDEdit.getText().toString();
                     mPWD = mLoginPWDEdit.getText().toString();
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               })
               .setNegativeButton(cancel_str, new DialogInterface.OnClickListener() 
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     mReturnCode = 0;
                     synchronized(mLocker)
                     {
                        mLocker.notifyAll();
                     }
                  }
               }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
               @Override
               public void onDismiss(DialogInterface dlg)
               {
                  synchronized(mLocker)
                  {
                     mLocker.notifyAll();
                  }
               }
            });
            return dialog;
         }
      }

      // Ids other than the five blocking dialogs get no dialog.
      return null; 
   }
   
   /**
    * Refreshes the reused views with the current request before each showing. Without this, a
    * dialog created earlier would show stale text.
    */
   public void onPrepareDialog(int id, Dialog dialog)
   {
      switch(id) 
      {
      case DIALOG_ALERT:
         {
            dialog.setTitle(mTitle);
            mAlertText.setText(mText);
         }
         break;
      case DIALOG_PROMPT:
         {
            dialog.setTitle(mTitle);
            mPromptText.setText(mText);
         }
         break;
      case DIALOG_TEXT:
         {
            mTextEdit.setText(mText);
            mTextTitle.setText(mTitle);
            dialog.setTitle("");
         }
         break;
      case DIALOG_PASSWORD:
         {
            mPasswordTitle.setText(mTitle);
            // getPassword sets mText to "", so this clears the previous entry.
            mPasswordEdit.setText(mText);
            dialog.setTitle("");
         }
         break;
      case DIALOG_LOGIN:
         {
            mLoginTitle.setText(mTitle);
            mLoginUIDEdit.setText(mUID);
            mLoginUIDEdit.setHint(mUIDText);
            mLoginPWDEdit.setText(mPWD);
            mLoginPWDEdit.setHint(mPWDText);
         }
         break;
      }
   }
   
   /**
    * Matches the request codes from mDialogHandler. A result code other than RESULT_OK does
    * nothing, so onOpenOrTakeDone is not called on cancel. Any exception is ignored, and the
    * callback is skipped.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
      switch (requestCode)
      {
      case ACTION_OPENFILE :
         if (resultCode == Activity.RESULT_OK) 
         {   
            try 
            {   
               Uri originalUri  = data.getData();
               ContentResolver cr = mMainApp.mMainActivity.getContentResolver();

               // First pass reads only the bounds to pick a sample size
               Options options = new Options();
               options.inSampleSize = 1;
               options.inJustDecodeBounds = true;
               InputStream in = cr.openInputStream(originalUri);
               BitmapFactory.decodeStream(in, null, options);
               in.close();

               // The sample size is computed only if the bounds were decoded; otherwise it stays
               // 1, which decodes at full size.
               if (options.mCancel == false && options.outWidth != -1 && options.outHeight != -1) 
               {
                  // A decoder reduces width and height by the chosen factor. For example, 4 turns
                  // a 3200x2400 image into 800x600.
                  options.inSampleSize = JNIGraphUtils.computeSampleSize(options, 800, 480000);
               }

               options.inJustDecodeBounds = false;
               options.inDither = false;
               in = cr.openInputStream(originalUri);
               Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
               in.close();

               // The file is named from the hash of the URI string, so picking the same URI again
               // reuses the same name. The old file is deleted first. A negative hash gives a name
               // such as -42.jpg.
               File file = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", originalUri.toString().hashCode()));
               if (file.exists())
               {
                  file.delete();
               }
               OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
               
               // Re-encodes at JPEG quality 50 into the app's temp directory, whatever format the
               // source had.
               bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
               
               out.flush();
               out.close();

               mMainApp.onOpenOrTakeDone(file.getAbsolutePath());
            }
            catch (Exception e) 
            {
            }
         }
         break;
      case ACTION_TAKEPHOTO :
         if (resultCode == Activity.RESULT_OK) 
         {   
            try 
            {
               // The camera may return RESULT_OK without a readable file. In that case no callback
               // is made and the reference is simply dropped.
               if (mTakenPhoto != null && mTakenPhoto.canRead())
               {
                  Options options = new Options();
                  options.inSampleSize = 1;
                  options.inJustDecodeBounds = true;
                  InputStream in = new FileInputStream(mTakenPhoto);
                  BitmapFactory.decodeStream(in, null, options);
                  in.close();

                  if (options.mCancel == false && options.outWidth != -1 && options.outHeight != -1) 
                  {
                     options.inSampleSize = JNIGraphUtils.computeSampleSize(options, 800, 480000);
                  }

                  options.inJustDecodeBounds = false;
                  options.inDither = false;
                  in = new FileInputStream(mTakenPhoto);
                  Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                  in.close();

                  // Named from the hash of the camera file's name, so the re-encoded copy never
                  // overwrites the file being read.
                  File file = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", mTakenPhoto.getName().hashCode()));
                  if (file.exists())
                  {
                     file.delete();
                  }
                  OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                  
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                  
                  out.flush();
                  out.close();

                  mMainApp.onOpenOrTakeDone(file.getAbsolutePath());
                  
                  // Removes the full-size camera file once the smaller copy has been handed on.
                  mTakenPhoto.delete();
               }  
               mTakenPhoto = null;
            }
            catch (Exception e) 
            {
            }
         }
         break;
      }
   }
   
   /**
    * If a blocking dialog is still pending, it is ended as a cancel: the caller gets 0, and text
    * and password requests return their default or null.
    */
   public void onResume()
   {
      if (mShowDialog)
      {
         // DIALOG_FIRST to DIALOG_LAST are the ids shown through showDialog. DIALOG_WEBDIALOG is
         // outside this range.
         if (mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) 
         {
            // The id is saved first, because the woken caller resets mDialogID to DIALOG_NONE on
            // its own thread.
            int showing = mDialogID;
            mReturnCode = 0;
            // The return code and flag are set before notifyAll, so the woken caller reads cancel.
            mShowDialog = false;
            
            synchronized(mLocker)
            {
               mLocker.notifyAll();
            }
            
            try 
            {
               // dismissDialog throws if the dialog for this id was never shown, so the call is
               // wrapped and its exception ignored.
               mMainApp.mMainActivity.dismissDialog(showing);
            }
            catch (Exception e) 
            {
            }
            
            mDialogID = DIALOG_NONE;
         }
      }
   }
   
   /**
    * Does the same as onResume, so a dialog still pending when the activity pauses is closed as a
    * cancel and its caller is released.
    */
   public void onPause()
   {
      if (mShowDialog)
      {
         if (mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) 
         {
            int showing = mDialogID;
            mReturnCode = 0;
            mShowDialog = false;
            
            synchronized(mLocker)
            {
               mLocker.notifyAll();
            }
            
            try 
            {
               mMainApp.mMainActivity.dismissDialog(showing);
            }
            catch (Exception e) 
            {
            }
            
            mDialogID = DIALOG_NONE;
         }
      }
   }
}
