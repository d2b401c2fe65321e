/*
 * Runs one network call per task, chosen by apiCallCode, and hands the result to a caller-supplied
 * controller. doInBackground calls one private request method that returns a raw response, an
 * error message (null on success) or an image. onPostExecute then runs on the UI thread and casts
 * controllerObject to the type that code expects. Codes 0 and 15 instead queue their upload on the
 * shared GlobalDataSource thread pool and return null at once. Those uploads report progress
 * through GlobalDataSource's flags, the tempposts table and its callback, not through
 * onPostExecute.
 */
package com.Talriza.HttpHandler;

import android.os.AsyncTask;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonHandler.Parser.ErrorParser;
import com.Talriza.JsonHandler.Parser.GetMyPostsParser;
import com.Talriza.JsonHandler.Parser.GetMySitesParser;
import com.Talriza.JsonHandler.Parser.RegistrationParser;
import com.Talriza.JsonHandler.Parser.ViewMemberParser;
import com.Talriza.JsonUtil.JsonResponseKeys;
import com.Talriza.Screens.TalrizaSiteListScreen;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Util.Code;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.ViewBinder.TalrizaPostListViewBinder;
import com.Talriza.ViewController.AddMemberController;
import com.Talriza.ViewController.LoginController;
import com.Talriza.ViewController.NewGroupController;
import com.Talriza.ViewController.NewPostScreenController;
import com.Talriza.ViewController.NewSiteController;
import com.Talriza.ViewController.TalrizaPostListController;
import com.Talriza.ViewController.RegisterController;
import com.Talriza.ViewController.UserProfileController;
import com.Talriza.ViewController.ViewMemberController;

import java.util.Hashtable;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * Class responsible for any http activity, this calls takes talriza api and
 * call perticular controller method after getting results.
 * 
 */
public class HttpRequestResponseBinder extends AsyncTask<Void, Void, Object>
		implements Code.APICode, Code.URLS, JsonResponseKeys.UserProfileKeys {

	/**
	 * apiCallCode picks both the request run in doInBackground and the controller type
	 * onPostExecute casts to, so the two switches must stay in step.
	 */
	private int apiCallCode = 0;
	/**
	 * Name/value pairs sent with the request. This stays null unless a list constructor was used,
	 * and callNoAccountRegistration appends a site_id pair to it.
	 */
	private List<NameValuePair> mListRequestParams = null;
	/**
	 * Holds a full or relative image path for code 2, the like endpoint for codes 11 and 12, and a
	 * bare site id for codes 13 and 14.
	 */
	private String mUrl = null;
	/**
	 * Receives the result in onPostExecute, so its runtime type must match that code's cast. The
	 * upload codes 0, 8 and 15 also read its context, and codes 0 and 15 read its tempposts_id.
	 */
	private Object controllerObject;

	/**
	 * Leaves the parameter list null, so requests built from it send no name/value pairs.
	 */
	public HttpRequestResponseBinder(int mApiCallCode, String url,
			Object controllerObj) {
		this.apiCallCode = mApiCallCode;
		mUrl = url;
		controllerObject = controllerObj;
	}

	// This constructor takes List<NameValuePair> values as parameter
	public HttpRequestResponseBinder(int mApiCallCode, String url,
			List<NameValuePair> requestParams, Object controllerObj) {
		this.apiCallCode = mApiCallCode;
		mUrl = url;
		controllerObject = controllerObj;
		mListRequestParams = requestParams;
	}

	/**
	 * mUrl stays null, so this suits only codes whose request URL is fixed.
	 */
	public HttpRequestResponseBinder(int mApiCallCode,
			List<NameValuePair> mList, Object controllerObj) {
		this.apiCallCode = mApiCallCode;
		mListRequestParams = mList;
		controllerObject = controllerObj;
	}

	/**
	 * This override method execute perticular method based on the code and
	 * return Object type result.
	 */
	@Override
	protected final Object doInBackground(Void... args) {
		Object result = null;
		// Codes 1 and 9 share callPostMySite, which tells them apart by apiCallCode. Codes
		// without a case, such as 6, return null.
		switch (apiCallCode) {
		case 0:
			// Returns null at once because the upload runs on the thread pool; onPostExecute has
			// no case 0, so nothing happens there.
			result = callPostMyPosts();
			break;
		case 1:
			result = callPostMySite();
			break;
		case 2:
			result = callGetUserImage();
			break;
		case 3:
			result = callDeleteMyPost();
			break;
		case 4:
			result = callRegistration();
			break;
		case 5:
			result = callLogin();
			break;
		case 7:
			result = callAutoPost();
			break;

		case 8:
			result = callNoAccountRegistration();
			break;

		case 9:
			result = callPostMySite();
			break;

		case 10:

			result = callCheckNewVersion();
			break;

		case 11:

			result = likePost();
			break;
		case 12:

			result = unlikePost();
			break;
		case 13:

			result = viewMembers();
			break;

		case 14:

			result = callAddMembers();
			break;

		case 15:
			// No break is needed as this is the last case; the result is always null because the
			// reply upload is queued on the pool.
			result = callReplyToPosts();

		}
		return result;
	}

	// this method is called when user select REPLY TO
	private Object callReplyToPosts() {
		// Runs on GlobalDataSource.threadpool. isPrevPostUploading is true for the whole upload,
		// and tempposts_id is published as a string so other code can see which draft is in
		// flight.
		Runnable r = new Runnable() {
			public void run() {
				GlobalDataSource.getInstance().isPrevPostUploading = true;
				long tempposts_id;

				// The controller must be a NewPostScreenController or a
				// TalrizaPostListController. Any other type throws ClassCastException on the
				// worker thread.
				try{
					tempposts_id = ((NewPostScreenController) controllerObject).tempposts_id;
				}catch(ClassCastException e){
					 tempposts_id = ((TalrizaPostListController) controllerObject).tempposts_id;

				}
				// Stores the id as text, so a draft row 42 is seen as "42".
				GlobalDataSource.getInstance().tempposts_id = tempposts_id
						+ "";
				// Multipart post of the reply; the context comes from whichever controller type
				// the earlier cast accepted.
				HttpRequest mHttpRequest = new HttpRequest(
						"https://talriza.com/phone2/post", mListRequestParams);
				
				String response;
				
				try{
					response = mHttpRequest
							.doMultipartPost(((NewPostScreenController) controllerObject).context);
				}catch(ClassCastException e){
					response = mHttpRequest
							.doMultipartPost(((TalrizaPostListController) controllerObject).context);

				}

				
				// The reply response is not parsed and no callback fires; only the shared flags
				// are cleared so a later upload can begin.
				try {
					GlobalDataSource.getInstance().tempposts_id = null;
					GlobalDataSource.getInstance().isPrevPostUploading = false;
				}

				catch (Exception e) {
					try {
						JSONObject mObject = new JSONObject(response);
						GlobalDataSource.getInstance().isPrevPostUploading = false;
					} catch (Exception e1) {
						// unanticipated error
						GlobalDataSource.getInstance().tempposts_id = null;
						GlobalDataSource.getInstance().isPrevPostUploading = false;
					}
					

				}
			}
		};
		
		GlobalDataSource.getInstance();
		GlobalDataSource.threadpool.execute(r);
		
		// Always null, since the outcome is only visible through the shared flags.
		return null;
	}

	// this method unlike a post - API Call
	private String unlikePost() {
		// Sends a basic-auth DELETE to mUrl; onPostExecute case 12 passes the response text to
		// WebScreen.checkLikeResponse unless it is null.
		HttpRequest mHttpRequest = new HttpRequest(mUrl,
				mListRequestParams);
		String response = mHttpRequest.doBasicAuthDelete();
		return response;

	}

	// this method likes a post - API Call
	private String likePost() {
		// Basic-auth POST to mUrl; case 11 routes the raw response exactly like the unlike path.
		HttpRequest mHttpRequest = new HttpRequest(mUrl,
				mListRequestParams);
		String response = mHttpRequest.doBasicAuthPost();
		return response;

	}

	// This method calls add member API
	private Object callAddMembers() {
		// Here mUrl is the site id path segment, not an image URL.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/api/2/users/me/sites/" + mUrl
				+ "/members?api_token=YOUR_API_TOKEN", mListRequestParams);
		String response = mHttpRequest.doBasicAuthPostForAddMember();
		String errorMessage = null;

		// A successful parse leaves errorMessage null, which AddMemberController.onComplete
		// receives as success.
		try {
			
			ViewMemberParser parser = new ViewMemberParser(response, mUrl);
			parser.parse();

		} catch (Exception e) {

			// On parse failure the server's JSON "message" is returned; a non-JSON body or one
			// without that key falls back to a generic text.
			try {
				JSONObject mObject = new JSONObject(response);
				errorMessage = mObject.getString("message");
			} catch (Exception e1) {
				errorMessage = "Some Error";
			}

		}
		return errorMessage;
	}

	// this method calls view members API
	private Object viewMembers() {
		// GET of the member list for site id mUrl, parsed by the same parser as the add-member
		// call.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/api/2/users/me/sites/" + mUrl
				+ "/members?", mListRequestParams);
		String response = mHttpRequest.doBasicAuthGetForViewMember();
		String errorMessage = null;

		try {
			ViewMemberParser parser = new ViewMemberParser(response, mUrl);
			parser.parse();

		} catch (Exception e) {

			// Same fallback as callAddMembers, but with a connection-failure text.
			try {
				JSONObject mObject = new JSONObject(response);
				errorMessage = mObject.getString("message");
			} catch (Exception e1) {
				errorMessage = "Could not connect to server, please try again";
			}

		}
		return errorMessage;
	}

	// this method calls GET APP API to check for new version
	private Object callCheckNewVersion() {
		// The raw response is returned unparsed and interpreted by
		// TalrizaSiteListScreen.checkForNewVersion.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/app_info?",
				mListRequestParams);
		String response = mHttpRequest.doGet();

		return response;
	}

	// this method handles the registration with out provide user credentials
	private Object callNoAccountRegistration() {
		// Step one registers with no parameters; RegistrationParser.parse returns null on success,
		// otherwise an error message.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/no_account_registration",
				null);
		String errorMessage = null;

		RegistrationParser registrationParser = new RegistrationParser(
				mHttpRequest.doPost());

		errorMessage = registrationParser.parse();

		// The post upload runs only if registration succeeded; otherwise the registration error is
		// returned unchanged.
		if (errorMessage == null) {
			// Reads local site ids. If any exist, the first is sent as site_id, so rows [7, 9] add
			// site_id=7; an empty table adds nothing.
			Hashtable<String, List<String>> mtable = GlobalDataSource
					.getInstance().databaseControl
					.select("SELECT iSiteId FROM sites");

			if (mtable != null && mtable.get("iSiteId").size() > 0) {
				NameValuePair mNameValuePair = new NameValuePair("site_id",
						mtable.get("iSiteId").get(0));
				mListRequestParams.add(mNameValuePair);

			}

			HttpRequest mUploadRequest = new HttpRequest("https://api.talriza.com/phone2/upload",
					mListRequestParams);
			String response;

			
			// Unlike the other upload paths there is no cast fallback, so code 8 needs a
			// NewPostScreenController.
			response = mUploadRequest
						.doMultipartPost(((NewPostScreenController) controllerObject).context);
			

			
			

			// noAccRegistered is set only when parsePost does not throw. Otherwise the JSON
			// "message" or a generic text becomes the result.
			GetMyPostsParser mMyPostsParser = new GetMyPostsParser(response);
			try {
				mMyPostsParser.parsePost(null);
				GlobalDataSource.getInstance().noAccRegistered = true;
				errorMessage = null;

			} catch (Exception e) {
				try {
					JSONObject mObject = new JSONObject(response);
					errorMessage = mObject.getString("message");
				} catch (Exception e1) {
					errorMessage = "Some Error";
				}

			}

		}

		// Null means both registration and upload succeeded; case 8 passes this to
		// NewPostScreenController.onTaskFinish.
		return errorMessage;

	}

	// this method calls the autopost API
	private Object callAutoPost() {
		// GET with the parameters as query; ErrorParser.parse's result goes to
		// WebScreen.onAutoPostFinish.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/autopost?",
				mListRequestParams);
		String response = mHttpRequest.doGet();
		ErrorParser mErrorParser = new ErrorParser(response);
		return mErrorParser.parse();

	}

	private Object callLogin() {
		// Posts credentials via doRegister; the parser's result reaches
		// LoginController.onTaskFinish.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/login", mListRequestParams);
		RegistrationParser registrationParser = new RegistrationParser(
				mHttpRequest.doRegister());
		return registrationParser.parse();
	}

	private Object callRegistration() {
		// Same flow as login against the register endpoint, finishing in
		// RegisterController.onTaskFinish.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/register",
				mListRequestParams);
		RegistrationParser registrationParser = new RegistrationParser(
				mHttpRequest.doRegister());
		return registrationParser.parse();
	}

	private Object callDeleteMyPost() {
		// DELETE of a post; ErrorParser's result is delivered through the three-way cast in
		// onPostExecute case 3.
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/post?",
				mListRequestParams);
		String response = mHttpRequest.doDelete();
		ErrorParser mErrorParser = new ErrorParser(response);
		return mErrorParser.parse();
	}

	private Object callGetUserImage() {
		TalrizaMiscellaneous mImageUtility = new TalrizaMiscellaneous();
		// Absolute URLs are used as given. Otherwise mUrl is treated as a path on a fixed http
		// host, so "/img/a.png" is appended to that host. mUrl must be non-null here.
		if (mUrl.contains("http://") || mUrl.contains("https://"))
			return mImageUtility.getImageFromServer(mUrl);
		else {
			return mImageUtility.getImageFromServer("http://talriza.com"
					+ mUrl);
		}
	}

	/**
	 * The lock covers only queuing the runnable; the upload itself runs later on the pool.
	 */
	private synchronized Object callPostMyPosts() {

		// this method call the upload post API in background

		Runnable r = new Runnable() {
			public void run() {
				// As in callReplyToPosts, the flag and published id mark an upload in progress.
				GlobalDataSource.getInstance().isPrevPostUploading = true;
				long tempposts_id;

				try{
					tempposts_id = ((NewPostScreenController) controllerObject).tempposts_id;
				}catch(ClassCastException e){
					tempposts_id = ((TalrizaPostListController) controllerObject).tempposts_id;

				}

				GlobalDataSource.getInstance().tempposts_id = tempposts_id
						+ "";
				try {
					// Marks the draft row as uploading and calls back with null. Any failure here,
					// such as a null callback, is ignored so the upload still runs.
					DatabaseControl.db.execSQL("UPDATE tempposts SET vAuthor =  \"Uploading ...\" WHERE rowid = " + tempposts_id
							+ " ");
					GlobalDataSource.getInstance().callback.onComplete(null);
				} catch (Exception e) {
				}

				HttpRequest mHttpRequest = new HttpRequest("https://api.talriza.com/phone2/upload",
						mListRequestParams);
				
				String response;
				
				try{
					response = mHttpRequest
							.doMultipartPost(((NewPostScreenController) controllerObject).context);
				}catch(ClassCastException e){
					response = mHttpRequest
							.doMultipartPost(((TalrizaPostListController) controllerObject).context);

				}

				

				// Success requires parsePost not to throw. The draft row is then deleted; an id of
				// -1 clears every tempposts row, while id 42 deletes only rowid 42.
				try {
					GetMyPostsParser mMyPostsParser = new GetMyPostsParser(response);
					mMyPostsParser.parsePost(null);

					if (tempposts_id != -1) {
						DatabaseControl.db.delete("tempposts",
								"rowid" + " = " + tempposts_id
										+ " ", null);

					} else {
						DatabaseControl.db.delete("tempposts", null, null);

					}
					GlobalDataSource.getInstance().tempposts_id = null;
					GlobalDataSource.getInstance().isPrevPostUploading = false;

				} catch (Exception e) {
					// Failure with a JSON body marks the row "Upload failed - tap to restart" (or
					// clears the table for -1) and resets the flags before calling back.
					JSONObject mObject;
					try {
						mObject = new JSONObject(response);

						if (tempposts_id != -1) {
							DatabaseControl.db
									.execSQL("UPDATE tempposts SET vAuthor =  \"Upload failed - tap to restart\" WHERE rowid = "
											+ tempposts_id
											+ " ");
						} else {
							DatabaseControl.db.delete("tempposts", null, null);

						}
						GlobalDataSource.getInstance().tempposts_id = null;
						GlobalDataSource.getInstance().isPrevPostUploading = false;

					} catch (Exception e1) {
						// If the body is not JSON, the same cleanup runs but the callback gets
						// null.
						if (tempposts_id != -1) {
							DatabaseControl.db
									.execSQL("UPDATE tempposts SET vAuthor =  \"Upload failed - tap to restart\" WHERE rowid = "
											+ tempposts_id
											+ " ");
						} else {
							DatabaseControl.db.delete("tempposts", null, null);

						}
						GlobalDataSource.getInstance().tempposts_id = null;
						GlobalDataSource.getInstance().isPrevPostUploading = false;
						try {
							GlobalDataSource.getInstance().callback
									.onComplete(null);

							return;
						} catch (Exception e2) {
							return;
						}

					}

					// getString is evaluated before onComplete, so a missing "message" key returns
					// without calling back at all.
					try {
						GlobalDataSource.getInstance().callback
								.onComplete(mObject
										.getString("message"));
						return;
					} catch (Exception e1) {
						return;
					}

				}
				// On success the callback receives the draft id, unlike the null or message string
				// sent on failure.
				try {
					GlobalDataSource.getInstance().callback
							.onComplete(tempposts_id);

				} catch (Exception e) {
					return;
				}

			}
		};
		GlobalDataSource.getInstance();
		GlobalDataSource.threadpool.execute(r);
		// Null result; onPostExecute ignores code 0.
		return null;
	}

	private Object callPostMySite() {
		HttpRequest mHttpRequest = new HttpRequest("https://talriza.com/phone2/site",
				mListRequestParams);
		String response = mHttpRequest.doPost();
		GetMySitesParser mSitesParser = new GetMySitesParser(response, false);
		// This default survives only if parsing throws and the body yields no JSON "message".
		String errorMessage = "Connection Error";
		try {
			// Code 9 returns whatever parseSite returns, while code 1 discards it and reports null
			// on success.
			if (apiCallCode == 9) {
				errorMessage = mSitesParser.parseSite(null);
			} else {
				mSitesParser.parseSite(null);
				errorMessage = null;
			}
		} catch (Exception e) {

			try {
				JSONObject mObject = new JSONObject(response);
				errorMessage = mObject.getString("message");
			} catch (Exception e1) {
				
			}

		}
		return errorMessage;
	}

	/**
	 * Runs on the UI thread. A controller of the wrong type for its code throws ClassCastException
	 * here, and codes 0, 6 and 15 have no case.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		switch (apiCallCode) {
		case 1:
			NewSiteController controller = (NewSiteController) controllerObject;
			controller.onTaskFinish(result);
			break;
		case 2:
			UserProfileController profileController = (UserProfileController) controllerObject;
			profileController.onImageDownload(result);
			break;
		case 3:

			// The catch is broad, so an exception thrown inside onDeletePost also falls through to
			// the next cast. The same goes for one thrown by
			// TalrizaPostListController.onComplete.
			try {
				WebScreen webScreen = (WebScreen) controllerObject;
				webScreen.onDeletePost(result);
			} catch (Exception e) {
				try {
					TalrizaPostListController postListController = (TalrizaPostListController) controllerObject;
					postListController.onComplete(result);
				} catch (Exception e1) {
					// If this last cast also fails, its exception propagates out of onPostExecute.
					TalrizaPostListViewBinder postListViewBinder = (TalrizaPostListViewBinder) controllerObject;
					postListViewBinder.onComplete(result);
				}
			}
			break;
		case 4:
			RegisterController con = (RegisterController) controllerObject;
			con.onTaskFinish(result);
			break;
		case 5:
			LoginController loginController = (LoginController) controllerObject;
			loginController.onTaskFinish(result);
			break;
		case 7:
			WebScreen webScreen = (WebScreen) controllerObject;
			webScreen.onAutoPostFinish(result);
			break;

		case 8:
			NewPostScreenController mNewPostScreenController = (NewPostScreenController) controllerObject;
			mNewPostScreenController.onTaskFinish(result);
			break;
		case 9:
			NewGroupController newGroupController = (NewGroupController) controllerObject;
			newGroupController.onTaskFinish(result);
			break;
		case 10:

			// Receives the raw response string, which may be null.
			TalrizaSiteListScreen mTalrizaSiteListScreen = (TalrizaSiteListScreen) controllerObject;
			mTalrizaSiteListScreen.checkForNewVersion(result);

			break;

		case 11:

			WebScreen mWebScreenlike = (WebScreen) controllerObject;
			// A null result skips the check entirely.
			if (result != null)
				mWebScreenlike.checkLikeResponse(result.toString());

			break;
		case 12:

			WebScreen mWebScreenunlike = (WebScreen) controllerObject;
			if (result != null)
				mWebScreenunlike.checkLikeResponse(result.toString());
			break;

		case 13:
			// Null means the member list parsed; otherwise result is an error message.
			ViewMemberController mViewMemberController = (ViewMemberController) controllerObject;

			mViewMemberController.onComplete(result);

			break;

		case 14:

			AddMemberController mAddMemberController = (AddMemberController) controllerObject;
			mAddMemberController.onComplete(result);

			break;

		}

	}

}
