/*
 * Sends each app request to one server script and hands the parsed reply back through
 * HttpPostCallback. Every public request method fills a RequestParams form with type, action and
 * app_id plus its own fields, then starts a new thread that posts the form through a blocking
 * SyncHttpClient. The reply arrives on that worker thread. Most methods there parse the JSON,
 * write the results into profile or detail objects or the offline store, and call back with a
 * typed object or null. An optional progress View is shown before the post and hidden in both
 * outcomes, always by posting to the UI thread of the shared static Context. The single instance
 * and that Context come from the first getInstance call, and merchant-side calls add credentials
 * read from MerchantProfile.
 */
package com.tordeza.merchantapp.shang.support;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.BusinessTypeListing;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.entity.State_Listing;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangAPI {
	// where the portal is: the system property "shang.portal", by default the live portal
	private static final String PORTAL = System.getProperty("shang.portal", "https://portal.merchant-hub.example");
	/**
	 * All request methods post to this one script and differ only in the form they send, chiefly
	 * the type and action pair, for example type=app with action=category for the category list,
	 * or type=product with action=trash for a product removal.
	 */
	private static final String HOST = PORTAL + "/Request/submit2.php";
	/**
	 * Sent as app_id in the form of each request below and placed in the first slot of both URL
	 * templates, so changing it changes the app_id of every call and of both built URLs.
	 */
	public static final String APP_ID = "6";
	/**
	 * Positional format slots: %1$s takes APP_ID, %2$s the user id and %3$s the permission, all
	 * filled by getVoucherRedeemListUrl.
	 */
	private static final String URL_VOUCHER_REDEEM_LIST = PORTAL + "/company-voucher.php?app_id=%1$s&user_id=%2$s&user_permission=%3$s";
	/**
	 * Its single slot is filled with APP_ID by getUrlSocialImage, not with a value from the
	 * caller.
	 */
	private static final String URL_SOCIAL_IMAGE = PORTAL + "/company-image.php?id=%1$s";
	/**
	 * Holds the one instance handed out by getInstance; it is created on the first call and never
	 * replaced afterwards.
	 */
	private static ShangAPI shangAPI;
	/**
	 * Static, so every method reads the Context stored when the instance was built; each method
	 * that shows or hides a progress view casts it to Activity to reach runOnUiThread, even when
	 * pb_loading is null, and that cast throws ClassCastException if it is not an Activity.
	 */
	private static Context context;
	
	/**
	 * Fills the voucher list template without any encoding: with user_id "42" and permission
	 * "merchant" the query part becomes app_id=6&user_id=42&user_permission=merchant, so callers
	 * must pass values that are already valid inside a query string.
	 */
	public static String getVoucherRedeemListUrl(String user_id, String permission) {
		return String.format(URL_VOUCHER_REDEEM_LIST, APP_ID, user_id, permission);
	}
	
	/**
	 * Takes no id from the caller: the id slot always receives APP_ID, giving id=6 with the
	 * current constant.
	 */
	public static String getUrlSocialImage() {
		return String.format(URL_SOCIAL_IMAGE, APP_ID);
	}
	
	/**
	 * Writes the static field, not an instance field, despite the this prefix; since only
	 * getInstance calls this constructor, the Context passed on first use is the one that stays.
	 */
	private ShangAPI(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls return the existing instance and ignore their Context argument, so passing a
	 * different Activity later does not change where progress views are updated.
	 */
	public static ShangAPI getInstance(Context context) {
		if (shangAPI == null) {
			shangAPI = new ShangAPI(context);
		}
		return shangAPI;
	}
	
	/**
	 * Fetches the company profile with action customer, copies its fields into CompanyDetail and
	 * returns that object through cb.onSuccess. The reply must hold a list object with Social and
	 * Type entries plus a top-level content object, while Branch and Voucher may be absent. A null
	 * body produces no callback at all.
	 */
	public void getCompanyDetailAPI(final View pb_loading,
									final HttpPostCallback cb) {
		
		// Built on the caller's thread and captured by the worker; these three fields are the
		// whole form for this request.
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "customer");
		params.put("app_id", APP_ID);
		
		// Each call starts its own thread and creates its own client, so concurrent calls run in
		// parallel and nothing here keeps a handle to stop them.
		new Thread(new Runnable() {
		    public void run() {
				// A freshly created thread has no Looper, so one is prepared before the loopj
				// response handler is constructed on this thread; the check keeps Looper.prepare
				// from throwing on a thread that already has one.
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                // Runs on the UI thread because views may only be touched there; the null
		                // check lets callers pass no progress view.
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				// The first argument leaves the library's fixNoHttpResponseException option off;
				// 80 and 443 are the ports used for http and https URLs.
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				// SyncHttpClient blocks this worker thread until the exchange ends and runs the
				// handler callbacks on it, so onSuccess and onFailure below execute off the UI
				// thread and must post any view change. The library routes status codes of 300 or
				// more and transport errors to onFailure.
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Logs the whole reply at verbose level under the tag aabb before any
						// parsing.
						Log.v("aabb", "aabb=ww=>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                // Queued after the VISIBLE runnable on the same UI thread, so the
				                // view ends hidden even when the reply arrives very quickly.
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						// Without a body nothing is parsed and neither callback method is invoked,
						// though the progress view has already been hidden above.
						if (responseString != null) {
							try {
								// A body that is not a JSON object throws here and ends in the
								// catch below, reaching cb.onFailure with the parse exception.
								JSONObject preJsonObject = new JSONObject(responseString);
								CompanyDetail companyDetail = new CompanyDetail(context);
								// Runs before the list lookup, so it has already run when a reply
								// turns out to lack a list object.
								companyDetail.clearAllMemory();
								
								// getJSONObject throws when list is missing or not an object,
								// sending the reply to cb.onFailure; the optString reads that
								// follow instead yield an empty string for any absent key.
								JSONObject jsonObject = preJsonObject.getJSONObject("list");
								
								companyDetail.setCompany(jsonObject.optString("Company"));
								companyDetail.setSsm(jsonObject.optString("Ssm"));
								companyDetail.setGst(jsonObject.optString("Gst"));
								companyDetail.setName(jsonObject.optString("Name"));
								
								companyDetail.setAddress(jsonObject.optString("Address"));
								companyDetail.setPostCode(jsonObject.optString("PostCode"));
								companyDetail.setArea(jsonObject.optString("Area"));
								companyDetail.setState(jsonObject.optString("State"));
								
								companyDetail.setEmail(jsonObject.optString("Email"));
								companyDetail.setMobile(jsonObject.optString("Mobile"));
								companyDetail.setWebsite(jsonObject.optString("Website"));
								
								companyDetail.setLatitude(jsonObject.optString("Latitude"));
								companyDetail.setLongtitude(jsonObject.optString("Longtitude"));
								
								companyDetail.setDescription(jsonObject.optString("Description"));
								companyDetail.setLogo(jsonObject.optString("Logo"));
								companyDetail.setBackground(jsonObject.optString("Background"));
								
								companyDetail.setTitle(jsonObject.optString("Title"));
								companyDetail.setTnc(jsonObject.optString("Tnc"));
								companyDetail.setFlyer(jsonObject.optString("Flyer"));
								
								companyDetail.setThemeBackground(jsonObject.optString("ThemeBackground"));
								
								companyDetail.setHours(jsonObject.optString("Hours"));
								
								companyDetail.setSchedule(jsonObject.optString("Schedule"));
								
								// optJSONObject returns null when ScheduleTime is absent or not an
								// object, so null is stored here instead of raising an error.
								companyDetail.setScheduleTimeObject(jsonObject.optJSONObject("ScheduleTime"));
								Log.v("oodd", "oodd=xx=>>" + jsonObject.optJSONObject("ScheduleTime"));
								
								companyDetail.setService(jsonObject.optString("Service"));
								companyDetail.setStoreFront(jsonObject.optString("StoreFront"));
								
								// Unlike the plain fields, Social is mandatory: if it is missing
								// the first getJSONObject throws, none of the six social setters
								// run, and the reply is reported as a failure. Any network key
								// absent inside Social becomes an empty string.
								companyDetail.setWhatsapp(jsonObject.getJSONObject("Social").optString("whatsapp"));
								companyDetail.setWechat(jsonObject.getJSONObject("Social").optString("wechat"));
								companyDetail.setLine(jsonObject.getJSONObject("Social").optString("line"));
								companyDetail.setFacebook(jsonObject.getJSONObject("Social").optString("facebook"));
								companyDetail.setInstagram(jsonObject.getJSONObject("Social").optString("instagram"));
								companyDetail.setTelegram(jsonObject.getJSONObject("Social").optString("telegram"));
								
								// Type must be a JSON array; a missing key or a value of another
								// kind throws and fails the whole parse.
								JSONArray jsonArrayType = jsonObject.getJSONArray("Type");
								companyDetail.setType(jsonArrayType);
								
								// Branch data is optional
								try {
									// WithBranch is stored before Branch is looked up, so a reply
									// with WithBranch but no Branch array keeps the flag and only
									// skips setBranchArray; the catch turns that case into a
									// non-event.
									companyDetail.setWithBranch(jsonObject.optString("WithBranch"));
									JSONArray jsonArrayBranch = jsonObject.getJSONArray("Branch");
									companyDetail.setBranchArray(jsonArrayBranch);
								} catch (Exception e) {
									
								}
								
								// Voucher data is optional
								try {
									// The six voucher entries are keyed by the strings "1" to "6"
									// and copied in that order, so index 0 holds key "1"; if any
									// key is missing getString throws and no voucher array is set
									// at all, even when earlier keys were read.
									JSONObject jsonObjectVoucher = jsonObject.getJSONObject("Voucher");
									
									JSONArray jsonArrayVoucher = new JSONArray();
									jsonArrayVoucher.put(jsonObjectVoucher.getString("1"));
									jsonArrayVoucher.put(jsonObjectVoucher.getString("2"));
									jsonArrayVoucher.put(jsonObjectVoucher.getString("3"));
									jsonArrayVoucher.put(jsonObjectVoucher.getString("4"));
									jsonArrayVoucher.put(jsonObjectVoucher.getString("5"));
									jsonArrayVoucher.put(jsonObjectVoucher.getString("6"));
									companyDetail.setVoucherArray(jsonArrayVoucher);
								} catch (Exception e) {
									
								}
								
								// content sits at the top level beside list, not inside it, and
								// unlike Branch and Voucher it is required.
								JSONObject jsonObjectContent = preJsonObject.getJSONObject("content");
								companyDetail.setProduct(jsonObjectContent.optString("Product"));
								companyDetail.setWithCategory(jsonObjectContent.optString("WithCategory"));
								companyDetail.setGPS(jsonObjectContent.optString("GPS"));
								companyDetail.setLogin(jsonObjectContent.optString("Login"));
								companyDetail.setVoucher(jsonObjectContent.optString("Voucher"));
								
								// Reached only after every required section parsed; the
								// CompanyDetail passed here is the object just filled.
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, companyDetail);}
							} catch (Exception e) {
								Log.v("oodd", "oodd=ee=>>" + e);
								// Any exception from the required lookups lands here, so in this
								// method the caller receives the actual cause as the Throwable.
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, e);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
						// Transport and status failures are logged twice, once with the Throwable
						// and once with its message.
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						// The server's body, if any, is passed on as responseString next to the
						// library's Throwable.
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Loads the category list with action category, caches the raw reply in the offline store and,
	 * when result equals success ignoring case, returns the AllCategory built by Obj_JsonDecode.
	 */
	public void getAllCategoryAPI(final View pb_loading,
								  final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "category");
		params.put("app_id", APP_ID);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("wwqq", "wwqq==>>" + responseString);
						
						// Stored before the null and result checks, so whatever body comes back,
						// including a non-success reply, is what the offline store receives for
						// categories.
						Obj_OfflineData.getInstance(context).setOfflineCategoryListing(responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						// Every exception from parsing or decoding is caught here without calling
						// cb, so a malformed body produces no callback.
						try {
							if (responseString != null) {
								JSONObject preJsonObject = new JSONObject(responseString);
								// optString yields an empty string when result is absent, so such
								// a reply takes the else branch; "SUCCESS" and "Success" both
								// pass.
								if (preJsonObject.optString("result").equalsIgnoreCase("success")) {
									// Decodes the raw body again rather than reusing
									// preJsonObject; the field mapping lives in Obj_JsonDecode.
									AllCategory allCategory = Obj_JsonDecode.getCategoryListingObject(responseString);
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, allCategory);}
								} else {
									// The server answered but did not report success, so the
									// Throwable is null and the caller must read responseString
									// for details.
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							}
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
						Log.v("wwqq", "wwqq==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
			}
		}).start();        
	}
	
	/**
	 * Requests one category with action category-select. No progress view is shown and nothing is
	 * decoded: the caller gets the raw body in responseString and null as typeObject.
	 */
	public void getCategoryDetailAPI(final String CategoryID,
							 		final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "category-select");
		params.put("app_id", APP_ID);
		params.put("category_id", CategoryID);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						try {
							if (responseString != null) {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (preJsonObject != null) {
									// new JSONObject either returns an object or throws, so
									// reaching this line means only that the body is a JSON
									// object; its result field is never inspected.
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
								}
							}
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Logs a user in with action login and stores the profile the reply describes. Members go to
	 * UserProfile and every other permission to MerchantProfile, and the filled profile object is
	 * the typeObject of cb.onSuccess.
	 */
	public void getLoginAPI(final String username, 
							final String password,
							final HttpPostCallback cb) {
		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "login");
		params.put("app_id", APP_ID);
		
		params.put("username", username);
		params.put("password", password);
		params.put("login_request", "no");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Parse errors, a missing list object and any exception from the profile
						// setters are all caught below with no callback.
						try {
							if (responseString != null) {
								JSONObject preJsonObject = new JSONObject(responseString);
								// Login success is signalled by the exact value success-login,
								// compared ignoring case; a plain success result fails here and
								// goes to cb.onFailure with a null Throwable.
								if (preJsonObject.optString("result").equalsIgnoreCase("success-login")) {
									
									JSONObject jsonObject = preJsonObject.getJSONObject("list");
									// The account kind depends on Permission alone: "member" in
									// any case, such as "Member", takes this branch, while any
									// other value, including an empty or missing one, is handled
									// as a merchant.
									if (jsonObject.optString("Permission").equalsIgnoreCase("member")) {
										//User Profile
										UserProfile up = new UserProfile(context);
										up.clearAllMemory();
										
										up.setUserID(jsonObject.optString("UserID"));
										up.setUserName(jsonObject.optString("UserName"));
										up.setName(jsonObject.optString("Name"));
										up.setEmail(jsonObject.optString("Email"));
										up.setMobile(jsonObject.optString("Mobile"));
										up.setPermission(jsonObject.optString("Permission"));
										up.setCustomerID(jsonObject.optString("CustomerID"));
										up.setLastRedeemable(jsonObject.optString("LastRedeemable"));
										up.setLoginCount(jsonObject.optString("LoginCount"));
										up.setToken(jsonObject.optString("Token"));
										up.setNextRedeemable(jsonObject.optString("NextRedeemable"));
										// Set last, after all fields from the reply, so the login
										// flag is written only once the profile values are in
										// place.
										up.setLogin(true);
										
										if (cb != null) {cb.onSuccess(statusCode, headers, responseString, up);}
									} else {
										//Merchant Profile
										MerchantProfile mp = new MerchantProfile(context);
										mp.clearAllMemory();
										
										mp.setUserID(jsonObject.optString("UserID"));
										mp.setUserName(jsonObject.optString("UserName"));
										mp.setName(jsonObject.optString("Name"));
										mp.setEmail(jsonObject.optString("Email"));
										mp.setMobile(jsonObject.optString("Mobile"));
										mp.setCode(jsonObject.optString("Code"));
										mp.setPermission(jsonObject.optString("Permission"));
										mp.setPermission2(jsonObject.optString("Permission2"));
										mp.setCustomerID(jsonObject.optString("CustomerID"));
										mp.setLoginCount(jsonObject.optString("LoginCount"));
										mp.setToken(jsonObject.optString("Token"));
										mp.setPackageID(jsonObject.optString("PackageID"));
										mp.setPersonIncharge(jsonObject.optString("PersonIncharge"));
										mp.setCompany(jsonObject.optString("Company"));
										mp.setPostCode(jsonObject.optString("PostCode"));
										mp.setArea(jsonObject.optString("Area"));
										mp.setState(jsonObject.optString("State"));
										mp.setStatus(jsonObject.optString("Status"));
										// result, message and countdown are read from inside list,
										// not from the top-level result tested above, so they are
										// empty unless the server repeats them there.
										mp.setResult(jsonObject.optString("result"));
										mp.setMessage(jsonObject.optString("message"));
										mp.setCountdown(jsonObject.optString("countdown"));
										mp.setLogin(true);
										
										if (cb != null) {cb.onSuccess(statusCode, headers, responseString, mp);}
									}
								} else {
									// Any result other than success-login gives a failure with a
									// null Throwable.
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							}
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Logs in with a social id through the same login action. A successful reply is written to
	 * MerchantProfile whatever its Permission, and cb.onSuccess receives null, so the filled
	 * profile is not handed to the callback.
	 */
	public void getFacebookLoginAPI(final String username, 
									final String fb_id,
									final HttpPostCallback cb) {
		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "login");
		params.put("app_id", APP_ID);
		
		// The same id is sent as social_id and as password.
		params.put("social_id", fb_id);
		params.put("password", fb_id);
		params.put("login_request", "no");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							if (responseString != null) {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (preJsonObject.optString("result").equalsIgnoreCase("success-login")) {
									//Merchant Profile
									MerchantProfile mp = new MerchantProfile(context);
									mp.clearAllMemory();
									
									JSONObject jsonObject = preJsonObject.getJSONObject("list");
									
									mp.setUserID(jsonObject.optString("UserID"));
									mp.setUserName(jsonObject.optString("UserName"));
									mp.setName(jsonObject.optString("Name"));
									mp.setEmail(jsonObject.optString("Email"));
									mp.setMobile(jsonObject.optString("Mobile"));
									mp.setCode(jsonObject.optString("Code"));
									mp.setPermission(jsonObject.optString("Permission"));
									mp.setPermission2(jsonObject.optString("Permission2"));
									mp.setCustomerID(jsonObject.optString("CustomerID"));
									mp.setLoginCount(jsonObject.optString("LoginCount"));
									mp.setToken(jsonObject.optString("Token"));
									mp.setPackageID(jsonObject.optString("PackageID"));
									mp.setPersonIncharge(jsonObject.optString("PersonIncharge"));
									mp.setCompany(jsonObject.optString("Company"));
									mp.setPostCode(jsonObject.optString("PostCode"));
									mp.setArea(jsonObject.optString("Area"));
									mp.setState(jsonObject.optString("State"));
									mp.setStatus(jsonObject.optString("Status"));
									mp.setResult(jsonObject.optString("result"));
									mp.setMessage(jsonObject.optString("message"));
									mp.setCountdown(jsonObject.optString("countdown"));
									mp.setLogin(true);
									
									// typeObject is null here, unlike in getLoginAPI, so the
									// profile written above is reachable only through
									// MerchantProfile.
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
								} else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							}
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Registers a member with action member-new using the given form fields. The reply only
	 * decides between success and failure; nothing is stored and typeObject is null in both
	 * callbacks.
	 */
	public void getMemberRegisterAPI(final View pb_loading,
									final String email,
									final String name,
									final String mobile,
									final String birth_date,
									final String password,
									final HttpPostCallback cb) {
		RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "member-new");
		params.put("app_id", APP_ID);
		
		params.put("email", email);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("birth_date", birth_date);
		params.put("password", password);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								
								// contains is a case-sensitive substring test: any result holding
								// the lowercase text success passes, while SUCCESS does not.
								if (preJsonObject.optString("result").contains("success")) {
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
								}  else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								// A body that is not JSON is reported as a failure with a null
								// Throwable, the same as a rejected registration, so the Throwable
								// alone cannot tell the two apart.
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Registers through a social id with the same member-new action and, on success, fills
	 * UserProfile from the list object and passes it to cb.onSuccess.
	 */
	public void getFacebookRegisterAPI(final String social_id,
									final String name,
									final String email,
									final HttpPostCallback cb) {

		RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "member-new");
		params.put("app_id", APP_ID);
		
		params.put("social_id", social_id);
		params.put("name", name);
		params.put("email", email);
		// The social id is also sent as the password, and mobile and birth_date are sent as empty
		// strings.
		params.put("password", social_id);
		params.put("mobile", "");
		params.put("birth_date", "");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								// getString throws when result is absent, and the catch below
								// absorbs that without a callback; when present, any value
								// containing success passes.
								if (preJsonObject.getString("result").contains("success")) {
									//User Profile
									UserProfile up = new UserProfile(context);
									up.clearAllMemory();
									
									// list is looked up once per field; if it is missing the first
									// lookup throws after clearAllMemory has already run, and no
									// callback follows.
									up.setUserID(preJsonObject.getJSONObject("list").optString("UserID"));
									up.setUserName(preJsonObject.getJSONObject("list").optString("UserName"));
									up.setName(preJsonObject.getJSONObject("list").optString("Name"));
									up.setEmail(preJsonObject.getJSONObject("list").optString("Email"));
									up.setMobile(preJsonObject.getJSONObject("list").optString("Mobile"));
									up.setPermission(preJsonObject.getJSONObject("list").optString("Permission"));
									up.setCustomerID(preJsonObject.getJSONObject("list").optString("CustomerID"));
									up.setLastRedeemable(preJsonObject.getJSONObject("list").optString("LastRedeemable"));
									up.setLoginCount(preJsonObject.getJSONObject("list").optString("LoginCount"));
									up.setToken(preJsonObject.getJSONObject("list").optString("Token"));
									up.setNextRedeemable(preJsonObject.getJSONObject("list").optString("NextRedeemable"));
									
									// Marks the profile as logged in only after every field has
									// been copied.
									up.setLogin(true);
									
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, up);}
								}  else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								
							}
							
						} else {
							// A null body, unlike in getMemberRegisterAPI, is reported as a
							// failure with a null Throwable.
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Submits a mobile number and email with action join-us. Any body that parses as a JSON object
	 * counts as success, whatever its result field says.
	 */
	public void getJoinUsAPI(final String Mobile, 
			 				final String Email,
			 				final HttpPostCallback cb) {
		RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "join-us");
		params.put("app_id", APP_ID);
		
		params.put("mobile", Mobile);
		params.put("email", Email);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
									// The parsed object is not inspected; a non-JSON body is
									// caught below with no callback.
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								
							}
							
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Requests a password reset for the email with action forgot-password, under type user like
	 * the login calls. As with getJoinUsAPI, any JSON object body is reported as success with null
	 * typeObject.
	 */
	public void getForgotPasswordAPI(final String Email, 
			 						final HttpPostCallback cb) {
		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "forgot-password");
		params.put("app_id", APP_ID);
		
		params.put("email", Email);
		params.put("login_request", "no");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								
							}
							
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Loads the products of one category with action product, stores the raw reply under that
	 * category id in the offline store, and returns the AllProduct decoded by Obj_JsonDecode when
	 * result equals success ignoring case.
	 */
	public void getAllProductAPI(final View pb_loading,
								final String CategoryID,
								final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "product");
		params.put("app_id", APP_ID);
		
		params.put("category_id", CategoryID);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						// Cached under CategoryID before any check, so the offline store receives
						// the last body fetched for that category whether or not it reported
						// success.
						Obj_OfflineData.getInstance(context).setOfflineProductListing(CategoryID, responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (preJsonObject.optString("result").equalsIgnoreCase("success")) {
									AllProduct allProduct = Obj_JsonDecode.getProductListingObject(responseString);
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, allProduct);}
								} else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								// Parse or decode errors are reported as failures with a null
								// Throwable, not with the exception itself.
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
			}
		}).start();        
	}
	
	/**
	 * Fetches one product with action product-select, keyed by category and product id, and
	 * returns it as a single AllProduct_Item holding ProductID, Name, Description and Image.
	 */
	public void getProductDetailAPI(final View pb_loading,
									final String CategoryID,
									final String productID,
									final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "product-select");
		params.put("app_id", APP_ID);
		
		params.put("category_id", CategoryID);
		params.put("product_id", productID);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (preJsonObject.optString("result").equalsIgnoreCase("success")) {
									// AllProduct_Item is an inner class, so a new AllProduct
									// instance is created only to serve as its enclosing object.
									AllProduct.AllProduct_Item allProduct_item = new AllProduct().new AllProduct_Item();
									JSONObject jsonObject = preJsonObject.getJSONObject("list");
									allProduct_item.setProductID(jsonObject.optString("ProductID"));
									allProduct_item.setName(jsonObject.optString("Name"));
									allProduct_item.setDescription(jsonObject.optString("Description"));
									allProduct_item.setImage(jsonObject.optString("Image"));
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, allProduct_item);}
								} else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
			}
		}).start();        
	}
	
	/**
	 * Loads services under the given parent with action service, caches the raw body under that
	 * parent, and returns the decoded ServiceListing on a success result.
	 */
	public void getServiceDetailAPI(final View pb_loading,
									final String parent,
									final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "service");
		params.put("app_id", APP_ID);
		
		params.put("parent", parent);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						// The parent value is the key given to the offline store, and the body is
						// stored before the null and result checks.
						Obj_OfflineData.getInstance(context).setOfflineServiceListing(parent, responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (preJsonObject.optString("result").equalsIgnoreCase("success")) {
									ServiceListing sl = Obj_JsonDecode.getServiceListingObject(responseString);
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, sl);}
								} else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
			}
		}).start();        
	}
	
	/**
	 * Fetches state and business type lists with type customer and action needed. One reply can
	 * trigger two callbacks, the state list first and then the type list, so callers tell them
	 * apart by the class of typeObject.
	 */
	public void getCustomerUpdateNeededAPI(final View pb_loading, 
			 							final HttpPostCallback cb) {
		// The profile is read on the caller's thread before the worker starts, so the credentials
		// sent are those stored at the moment of the call.
		MerchantProfile mp = new MerchantProfile(context);
		final RequestParams params = new RequestParams();
		params.put("type", "customer");
		params.put("action", "needed");
		params.put("app_id", APP_ID);
		
		// customer_id is the literal 6 here, not the profile's CustomerID that
		// getCustomerUpdateAPI sends.
		params.put("customer_id", "6");
		params.put("user_id", mp.getUserID());
		params.put("user_name", mp.getUserName());
		params.put("permission", mp.getPermission());
		params.put("token", mp.getToken());
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								String result = preJsonObject.optString("result");
								
								if (result.equalsIgnoreCase("success")) {
									// Both state and type must exist inside list; if either is
									// missing the whole reply fails with a null Throwable and
									// neither list is delivered.
									JSONObject preJSONObject_state = preJsonObject.getJSONObject("list").getJSONObject("state");
									JSONObject preJSONObject_type = preJsonObject.getJSONObject("list").getJSONObject("type");
									
									// Each sub-list carries its own result field, tested by
									// substring, so the two lists succeed or fail independently.
									if (preJSONObject_state.getString("result").contains("success")) {
										JSONArray jsonArray = preJSONObject_state.getJSONArray("list");
										State_Listing state_listing = new State_Listing();
										
										// Only each entry's Name is added, in server order; every
										// entry must still have both Code and Name, or getString
										// throws and the catch reports a failure.
										for (int i = 0; i < jsonArray.length(); i++) {
											String Code = jsonArray.getJSONObject(i).getString("Code");
											String Name = jsonArray.getJSONObject(i).getString("Name");
											
											state_listing.addItemToList(Name);
										}
										// First callback for this reply, carrying a State_Listing.
										if (cb != null) {cb.onSuccess(statusCode, headers, responseString, state_listing);}
									} else {
										// A failed state list reports failure, yet the type list
										// below is still checked and may report success
										// afterwards, so one reply can give onFailure and then
										// onSuccess.
										if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
									}
									
									if (preJSONObject_type.getString("result").contains("success")) {
										BusinessTypeListing businessTypeListing = new BusinessTypeListing();
										JSONArray jsonArray = preJSONObject_type.getJSONArray("list");
										
										// If a type entry lacks Name, the exception comes after
										// the state onSuccess has already fired, so the caller
										// then also gets onFailure for the same reply.
										for (int i = 0; i < jsonArray.length(); i++) {
											String Name = jsonArray.getJSONObject(i).getString("Name");
											businessTypeListing.addItemToList(Name);
										}
										
										// Second callback for the same reply, carrying a
										// BusinessTypeListing; when the type result lacks success,
										// nothing at all is reported for the type list.
										if (cb != null) {cb.onSuccess(statusCode, headers, responseString, businessTypeListing);}
										
									}
								} else {
									// The outer result covers the whole reply; when it fails
									// neither sub-list is examined.
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();        
	}
	
	/**
	 * Sends the caller's customer update form with action app-update, adding the merchant's
	 * credentials, and reports any reply with a status below 300 as success without reading the
	 * body.
	 */
	public void getCustomerUpdateAPI(final View pb_loading, 
			 					final RequestParams requestParams,
			 					final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				// Here the progress view is posted before the Looper is prepared; the order makes
				// no difference, since runOnUiThread needs no Looper on the calling thread.
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				// params is the caller's own object, not a copy, so the keys put below are added
				// to, and replace same-named keys in, the RequestParams the caller holds.
				RequestParams params = requestParams;
				
				// Unlike getCustomerUpdateNeededAPI, the profile is read on the worker thread,
				// just before the post.
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "customer");
				params.put("action", "app-update");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				// The merchant write calls in this class all send hidden=submit alongside the
				// credentials.
				params.put("hidden", "submit");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						// No null check and no JSON parsing: a reply below status 300 with any
						// body, or none, is a success, and typeObject is null.
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Creates a category with type product and action cnew from the caller's form, marking it
	 * active and adding the merchant credentials; success means only that the server answered with
	 * a status below 300.
	 */
	public void getAddNewCategoryAPI(final View pb_loading, 
										final RequestParams requestParams,
										final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				RequestParams params = requestParams;
				
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "product");
				params.put("action", "cnew");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				params.put("hidden", "submit");
				// Forces status to active, replacing any status the caller put in the form.
				params.put("status", "active");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}

	/**
	 * Creates a product with action new; apart from the action it builds, sends and handles the
	 * reply exactly as getAddNewCategoryAPI does.
	 */
	public void getAddNewProductAPI(final View pb_loading, 
										final RequestParams requestParams,
										final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				RequestParams params = requestParams;
				
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "product");
				params.put("action", "new");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				params.put("hidden", "submit");
				params.put("status", "active");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Updates a category with action cupdate; the form additions and the reply handling match the
	 * add calls.
	 */
	public void getUpdateCategoryAPI(final View pb_loading, 
									final RequestParams requestParams,
									final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				RequestParams params = requestParams;
				
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "product");
				params.put("action", "cupdate");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				params.put("hidden", "submit");
				// As in the add calls, this replaces any status the caller set, so an update sent
				// through here always carries active.
				params.put("status", "active");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Updates a product with action update, otherwise matching getUpdateCategoryAPI.
	 */
	public void getUpdateProductAPI(final View pb_loading, 
										final RequestParams requestParams,
										final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				RequestParams params = requestParams;
				
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "product");
				params.put("action", "update");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				params.put("hidden", "submit");
				params.put("status", "active");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						((Activity) context).runOnUiThread(new Runnable() {
				            public void run() {
				                if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
				            }
				        });
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					
				});
		    }
		}).start();
	}
	
	/**
	 * Sends action trash under type product with the caller's form and the merchant credentials.
	 * No progress view is used, and any reply below status 300 is a success with null typeObject.
	 */
	public void getRemoveProductAPI(final RequestParams requestParams,
										final HttpPostCallback cb) {
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				RequestParams params = requestParams;
				
				MerchantProfile mp = new MerchantProfile(context);
				params.put("type", "product");
				params.put("action", "trash");
				params.put("app_id", APP_ID);
				
				params.put("customer_id", mp.getCustomerID());
				params.put("user_id", mp.getUserID());
				params.put("user_name", mp.getUserName());
				params.put("permission", mp.getPermission());
				params.put("token", mp.getToken());
				params.put("hidden", "submit");
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb=ww=>>" + responseString);
						
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.v("aabb", "aabb=ff=>>" + throwable);
						Log.v("aabb", "aabb=ff=>>" + throwable.getMessage());
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Sends action ctrash under type product. The form is completed on the caller's thread before
	 * the worker starts, with customer_id fixed to 6 instead of read from the profile, and the
	 * reply counts as success whenever it parses as a JSON object.
	 */
	public void getRemoveCategoryAPI(final String categoryID,
										final View pb_loading, 
										final RequestParams params,
										final HttpPostCallback cb) {
		
		MerchantProfile mp = new MerchantProfile(context);
		params.put("type", "product");
		params.put("action", "ctrash");
		params.put("app_id", APP_ID);
		
		params.put("customer_id", "6");
		params.put("user_id", mp.getUserID());
		params.put("user_name", mp.getUserName());
		params.put("permission", mp.getPermission());
		params.put("token", mp.getToken());
		params.put("hidden", "submit");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						// Null and non-JSON bodies both end as failures with a null Throwable.
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
		    }
		}).start();
	}
	
	/**
	 * Sends the caller's branch form with type app and action branch-update, adding credentials
	 * from MerchantProfile on the caller's thread; any JSON object body is a success with null
	 * typeObject.
	 */
	public void getUpdateBranchAPI(final View pb_loading, 
									final RequestParams params,
									final HttpPostCallback cb) {
		MerchantProfile mp = new MerchantProfile(context);
		params.put("type", "app");
		params.put("action", "branch-update");
		params.put("app_id", APP_ID);
		
		params.put("customer_id", mp.getCustomerID());
		params.put("user_id", mp.getUserID());
		params.put("user_name", mp.getUserName());
		params.put("permission", mp.getPermission());
		params.put("token", mp.getToken());
		params.put("hidden", "submit");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
					
			}
		}).start();
	}
	
	/**
	 * Sends the given token in get_token with action token. No credentials or progress view are
	 * involved, and any reply below status 300 goes to onSuccess unparsed.
	 */
	public void getKeepTokenAPI(final String Token, final HttpPostCallback cb) {
		final RequestParams params = new RequestParams();
		params.put("type", "app");
		params.put("action", "token");
		params.put("app_id", APP_ID);
		params.put("get_token", Token);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
				});
		    }
		}).start();        
	}
	
	/**
	 * Sends the caller's redeem form with action redeem-voucher. Only type, action and app_id are
	 * added, so every user field the server needs must already be in params; success means the
	 * body parses as a JSON object.
	 */
	public void getRedeemVoucherAPI(final View pb_loading, 
									final RequestParams params,
									final HttpPostCallback cb) {
		params.put("type", "app");
		params.put("action", "redeem-voucher");
		params.put("app_id", APP_ID);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("aabb", "aabb==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
					
			}
		}).start();
	}
	
	/**
	 * Checks the current status with action current-status and, on a success result, updates two
	 * redeem fields in UserProfile and returns that profile.
	 */
	public void getCheckCurrentStatusAPI(final View pb_loading, 
										final RequestParams params,
										final HttpPostCallback cb) {
		params.put("type", "app");
		params.put("action", "current-status");
		params.put("app_id", APP_ID);
		// Logs the full form, including whatever the caller put in it, under the tag ccvv before
		// the request starts.
		Log.v("ccvv", "ccvv==>>" + params);
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						// On success the list carries LastRedeemable and NextRedeemable
						if (responseString != null) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								
								String result = jsonObject.optString("result");
								// Created before the result test and without clearAllMemory, so
								// only the two fields below change and the rest of the stored
								// profile is left as it was.
								UserProfile up = new UserProfile(context);
								
								// Substring test, as in registration: any result containing
								// success passes.
								if (result.contains("success")) {
									up.setLastRedeemable(jsonObject.getJSONObject("list").optString("LastRedeemable"));
									up.setNextRedeemable(jsonObject.getJSONObject("list").optString("NextRedeemable"));
									// The same UserProfile, now carrying the new values, is the
									// typeObject.
									if (cb != null) {cb.onSuccess(statusCode, headers, responseString, up);}
								} else {
									if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
								}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
					
			}
		}).start();
	}
	
	/**
	 * Saves the caller's schedule form with type customer and action schedule-update, adding
	 * merchant credentials on the caller's thread; any JSON object body is a success with null
	 * typeObject.
	 */
	public void updateScheduleTime(final View pb_loading, 
			final RequestParams params,
			final HttpPostCallback cb) {
		MerchantProfile mp = new MerchantProfile(context);
		params.put("type", "customer");
		params.put("action", "schedule-update");
		params.put("app_id", APP_ID);
		
		params.put("customer_id", mp.getCustomerID());
		params.put("user_id", mp.getUserID());
		params.put("user_name", mp.getUserName());
		params.put("permission", mp.getPermission());
		params.put("token", mp.getToken());
		params.put("hidden", "submit");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, null);}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
					
			}
		}).start();
	}
	
	/**
	 * Uses the same type customer and action app-update as getCustomerUpdateAPI, but fills in the
	 * credentials on the caller's thread and requires the body to parse as JSON.
	 */
	public void updateThemeBackground(final View pb_loading, 
			final RequestParams params,
			final HttpPostCallback cb) {
		MerchantProfile mp = new MerchantProfile(context);
		params.put("type", "customer");
		params.put("action", "app-update");
		params.put("app_id", APP_ID);
		
		params.put("customer_id", mp.getCustomerID());
		params.put("user_id", mp.getUserID());
		params.put("user_name", mp.getUserName());
		params.put("permission", mp.getPermission());
		params.put("token", mp.getToken());
		params.put("hidden", "submit");
		
		new Thread(new Runnable() {
		    public void run() {
				if (Looper.myLooper() == null) {Looper.prepare();}
				
				((Activity) context).runOnUiThread(new Runnable() {
		            public void run() {
		                if (pb_loading != null) {pb_loading.setVisibility(View.VISIBLE);}
		            }
		        });
				
				SyncHttpClient client = new SyncHttpClient(false, 80, 443);
				client.setConnectTimeout(60 * 1000); // 60 seconds
				client.setTimeout(60 * 1000); // 60 seconds
				client.post(HOST, params, new TextHttpResponseHandler() {
				
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (cb != null) {cb.onFailure(statusCode, headers, responseString, throwable);}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.v("ccvv", "ccvv==>>" + responseString);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								if (pb_loading != null) {pb_loading.setVisibility(View.GONE);}
							}
						});
						
						if (responseString != null) {
							try {
								JSONObject preJsonObject = new JSONObject(responseString);
								// The string theme_background is passed as typeObject so that a
								// callback shared with other updates can recognise this reply.
								if (cb != null) {cb.onSuccess(statusCode, headers, responseString, "theme_background");}
							} catch (Exception e) {
								if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
							}
						} else {
							if (cb != null) {cb.onFailure(statusCode, headers, responseString, null);}
						}
					}
				});
					
			}
		}).start();
	}
	
	/**
	 * One callback type serves every request here; which method fires, and how many times, depends
	 * on the request method that calls it.
	 */
	public static interface HttpPostCallback {
		/**
		 * Called on the request's worker thread, not the UI thread. typeObject is a CompanyDetail,
		 * AllCategory, AllProduct, AllProduct_Item, ServiceListing, State_Listing,
		 * BusinessTypeListing, UserProfile, MerchantProfile, the string theme_background, or null
		 * when the request passes nothing parsed.
		 */
		public void onSuccess(int statusCode, Header[] headers, String responseString, Object typeObject);
		/**
		 * throwable is the library's error for transport or status failures, the parse exception
		 * in getCompanyDetailAPI, and null in the other methods when a reply arrived but was
		 * rejected or could not be read.
		 */
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
	}
}
