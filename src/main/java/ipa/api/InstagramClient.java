/*
 * Talks to Instagram's private mobile API through one shared Apache HttpClient. Write calls send
 * an HMAC-SHA256-signed JSON body, and every request carries headers shaped like the Android
 * app's. The current AccountSession and a list of remembered sessions are stored as Gson JSON in
 * the "sessions" SharedPreferences. Loading a session rebuilds the client's cookie store from its
 * serialized cookies, and a login builds a new session from the cookies its response set. All
 * requests go through post or get, which turn error markers in the body into exceptions. The
 * ...Async methods run one call on a new thread and report its result or failure kind to a
 * callback on the activity's UI thread.
 */
package ipa.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.yandex.metrica.YandexMetrica;

import ipa.callback.LoginCallback;
import ipa.callback.ResponseCallback;
import ipa.callback.SortedUsersCallback;
import ipa.object.Comment;
import ipa.object.Comments;
import ipa.object.FeedResponse;
import ipa.object.Likers;
import ipa.object.LoginResponse;
import ipa.object.Response;
import ipa.object.SortedUsersResponse;
import ipa.object.User;
import ipa.object.UsersResponse;
import ipa.object.tray.SingleTrayResponse;
import ipa.object.tray.Tray;
import ipa.object.tray.TrayListResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class InstagramClient {

	/**
	 * The single instance from getInstance; it keeps the context from its first creation for as
	 * long as the process lives.
	 */
	private static InstagramClient instance;    
    /**
     * Used for preferences, the files directory, display metrics and the Android id.
     */
    private Context context;
    /**
     * Null before any login or after saveSession(null). Most request methods read its device id,
     * pk, csrf token or cache key directly, so they need a non-null session.
     */
    private AccountSession session;
    /**
     * Holds the live cookie jar. loadCookies replaces it, and so do post and get when the server
     * asks for feedback or a checkpoint, which drops every cookie held in memory.
     */
    private DefaultHttpClient httpClient;
	private Gson gson = new Gson();
    private boolean sessionFlag = false;
	
	/**
	 * Only the first call's context is used; later calls get the existing instance and their
	 * context argument is ignored.
	 */
	public static synchronized InstagramClient getInstance(Context context) {
		if (instance == null) {
			instance = new InstagramClient(context);
		}
        System.out.println("startt instagram hashcode: " + instance.hashCode());
		return instance;
	}
	
	/**
	 * loadSession has to run before loadCookies, because loadCookies builds the cookie store from
	 * the session field.
	 */
	private InstagramClient(Context context) {
		this.context = context;
		this.session = loadSession();
		loadCookies();
	}
	
	/**
	 * Builds the app-style User-Agent from the device's display, build and locale. Height comes
	 * before width, and language and country are joined by an underscore. A 1080x1920 screen at
	 * density 2.625 in en_US gives "...; 420dpi; 1920x1080; ...; en_US)".
	 */
	public static String userAgent(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Density is scaled to dots per inch and truncated by the int cast; for example, 2.0 gives
		// 320 and 1.5 gives 240.
		int dpi = (int) (160.0f * displayMetrics.density);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		return String.format("%s Android (%s/%s; %s; %s; %s; %s; %s; %s; %s_%s)", "Instagram 10.33.0", 
				Build.VERSION.RELEASE, Build.VERSION.SDK, dpi+"dpi", height+"x"+width, Build.MODEL, Build.MANUFACTURER, 
				Build.BRAND, Build.DEVICE, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
	}
	
	/**
	 * Always starts from a new client, so cookies held by the previous client are lost. If there
	 * is no session, or its cookies deserialize to null, the new client keeps its empty store. Any
	 * exception is printed and swallowed.
	 */
	private void loadCookies() {
		try {
			httpClient = newHttpClient();
            if (session != null) {
                List<Cookie> cookies = AccountSession.deserializeCookies(context, session.getCookieBytes());
                if (cookies != null) {
                    CookieStore cookieStore = new BasicCookieStore();
                    for (int i = 0; i < cookies.size(); i++) {
                        cookieStore.addCookie(cookies.get(i));
                    }
                    httpClient.setCookieStore(cookieStore);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the in-memory session and writes it synchronously with commit under "currentSession".
	 * Passing null clears the stored value. The cookie store is not rebuilt here; activateSession
	 * does that.
	 */
	public void saveSession(AccountSession session) {
		this.session = session;
		SharedPreferences prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();		
		if (session != null) {
			String json = new Gson().toJson(session);
			editor.putString("currentSession", json);
		} else {
			editor.putString("currentSession", null);
		}
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored. Unlike loadSessions, a malformed stored value is not
	 * caught here, so Gson's exception reaches the caller, including the constructor.
	 */
	public AccountSession loadSession() {
		SharedPreferences prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
		String json = prefs.getString("currentSession", null);
		AccountSession s = null;
		if (json!=null) {
			s = new Gson().fromJson(json, AccountSession.class);
		}
		return s;
	}
	
	/**
	 * Makes a session current and loads its cookies; a null session is ignored. saveSession must
	 * come first, because loadCookies reads the session field it sets.
	 */
	public void activateSession(AccountSession s) {
		if (s != null) {
			saveSession(s);			
			loadCookies();
		}
	}
	
	/**
	 * Adds the session to the remembered list unless an equal one is already there, so logging in
	 * twice as the same account does not duplicate it. Equality is AccountSession's equals.
	 */
	private void rememberSession(AccountSession s) {
		if (s != null) {
			List<AccountSession> list = loadSessions();
			if (!list.contains(s)) {
				list.add(s);
				saveSessions(list);				
			}
		}
	}
	
	/**
	 * Removes the first equal entry from the remembered list and writes the list only if something
	 * was removed. The current session is not touched.
	 */
	public void forgetSession(AccountSession s) {
		if (s != null) {
			List<AccountSession> list = loadSessions();
			if (list.remove(s)) {
				saveSessions(list);				
			}
		}
	}
	
	/**
	 * Removes the current account from the remembered list but leaves it current in memory and in
	 * "currentSession".
	 */
	public void removeCurrentSession() {
		forgetSession(getSession());
	}
	
	/**
	 * Stored under the "sessions" key, next to "currentSession" in the same preferences file.
	 * Serialization errors are printed and nothing is written.
	 */
	private void saveSessions(List<AccountSession> list) {
		if (list != null) {
			try {
				SharedPreferences prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
				String json = new Gson().toJson(list);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("sessions", json);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a new mutable list on every call. Changes to it stay local until saveSessions writes
	 * them. A missing or unparsable value yields an empty list.
	 */
	public List<AccountSession> loadSessions() {
		List<AccountSession> list;
		SharedPreferences prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
		String json = prefs.getString("sessions", null);
		if (json!=null) {
			try {
				list = new Gson().fromJson(json, new TypeToken<List<AccountSession>>(){}.getType());
			} catch (Exception e) {
				list = new ArrayList<AccountSession>(5);
			}				
		} else {
			list = new ArrayList<AccountSession>(5);
		}
		return list;
	}
	
	/**
	 * Works on a fresh copy from loadSessions and drops the entry equal to the current session, so
	 * the stored list is unchanged.
	 */
	public List<AccountSession> listOtherSessions() {
		List<AccountSession> list = loadSessions();
		if (list!=null && session!=null) {
			list.remove(session);
		}
		return list;
	}
	
	public String androidDeviceId(Context ctx) {
		return "android-" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);				
	}
	
    /**
     * The HMAC is computed over the raw JSON string, and the same JSON is then URL-encoded after
     * the dot. The body therefore has the form
     * ig_sig_key_version=4&signed_body=<signature>.<encoded json>, sent form-encoded by post.
     */
    public static String signPayload(String json) {
        String signature = CommonUtils.hmacSha256(json, "SIGNATURE_KEY_PLACEHOLDER");
        return "ig_sig_key_version=4"
                +"&signed_body="+signature+"."+ CommonUtils.urlEncode(json);
	}
    
    public Response unfollow(long pk) throws Exception {
    	// A TreeMap iterates its keys in sorted order (_csrftoken, _uid, _uuid, user_id), which
    	// gives the signed JSON a fixed key order.
    	Map<String,String> data = new TreeMap<String,String>();
        data.put("_uuid", session.getDeviceId());
        data.put("_uid", String.valueOf(session.getPk()));
        data.put("_csrftoken", session.getCsrfToken());
        data.put("user_id", String.valueOf(pk));
        String json = CommonUtils.toJson(data);
        String signedPayload = signPayload(json);
        // The pk appears both in the path and in the signed body.
        String responseData = post("friendships/destroy/"+pk+"/", signedPayload);
        Response response = gson.fromJson(responseData, Response.class);
        // The first-seen record is dropped only when post returned without throwing, whatever
        // status the response carries.
        new UserFirstSeenSorter(context).removeFirstSeen(pk);
        return response;    	
    }
    
    /**
     * Sends the same signed body as unfollow to the create endpoint and leaves the first-seen
     * records alone.
     */
    public Response follow(long pk) throws Exception {
    	Map<String,String> data = new TreeMap<String,String>();
        data.put("_uuid", session.getDeviceId());
        data.put("_uid", String.valueOf(session.getPk()));
        data.put("_csrftoken", session.getCsrfToken());
        data.put("user_id", String.valueOf(pk));
        String json = CommonUtils.toJson(data);
        String signedPayload = signPayload(json);
        String responseData = post("friendships/create/"+pk+"/", signedPayload);
        return gson.fromJson(responseData, Response.class);
    }
    
    /**
     * Same signed body as follow, sent to the remove_follower endpoint.
     */
    public Response removeFollower(long pk) throws Exception {
    	Map<String,String> data = new TreeMap<String,String>();
        data.put("_uuid", session.getDeviceId());
        data.put("_uid", String.valueOf(session.getPk()));
        data.put("_csrftoken", session.getCsrfToken());
        data.put("user_id", String.valueOf(pk));
        String json = CommonUtils.toJson(data);
        String signedPayload = signPayload(json);
        String responseData = post("friendships/remove_follower/"+pk+"/", signedPayload);
        return gson.fromJson(responseData, Response.class);
    }
    
	/**
	 * Runs removeFollower off the UI thread. The catch order routes ChallengeException to
	 * loginRequired, ApiException to feedbackException and UnknownHostException to
	 * connectionException. Anything else is printed and passed to exception. Every callback runs
	 * through runOnUiThread.
	 */
	public void removeFollowerAsync(final Activity activity, final long pk, final ResponseCallback responseCallback) {		
		Thread thread = new Thread(new Runnable() {
			// A field of the Runnable, so the inner UI Runnable can read the result after the
			// network call sets it.
			Response response;
			@Override
			public void run() {
				try {
					response = removeFollower(pk);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.onResult(response);
						}
					});
				} catch (ChallengeException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.loginRequired();
						}
					});
				} catch (ApiException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.feedbackException(e);
						}
					});					
				} catch (UnknownHostException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.connectionException();
						}
					});					
				} catch (final Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.exception(e);
						}
					});					
				} 
			}
		});
		
		thread.start();		
	}
    
	/**
	 * A random UUID is 36 characters. Without dashes it is the 32 hex digits, for example
	 * 550e8400e29b41d4a716446655440000.
	 */
	public static String generateUuid(boolean keepDashes) {
        String uuid = UUID.randomUUID().toString();
        return (keepDashes ? uuid : uuid.replaceAll("-", ""));
	}
		
	/**
	 * Created once and persisted in its own preferences file, so every login from this install
	 * sends the same phone_id. The guid, by contrast, is new on each login.
	 */
	private String getPhoneId() {
		SharedPreferences prefs = context.getSharedPreferences("ggrrerg", Context.MODE_PRIVATE);
		String phoneId = prefs.getString("phoneId", null);
		if (phoneId==null) {
			phoneId = generateUuid(true);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("phoneId", phoneId).commit();
		}
		return phoneId;
	}
	
    /**
     * Builds a fresh session with a new device id and posts the signed credentials. On success it
     * fills the session's pk, cookies and csrf token from the shared client, stores it as current
     * and remembers it. Otherwise it reports the raw body to metrics and returns the response,
     * leaving the current session as it was.
     */
    public LoginResponse login(String username, String password) throws Exception {
    	AccountSession s = new AccountSession();
    	s.setDeviceId(AccountSession.generateUuid(true));
    	s.setUsername(username);

    	Map<String,String> data = new TreeMap<String,String>();
    	data.put("device_id", androidDeviceId(context));
    	data.put("guid", s.getDeviceId());
    	data.put("phone_id", getPhoneId());
    	data.put("username", username);
    	data.put("password", password);
    	data.put("login_attempt_count", "0");
    	String json = CommonUtils.toJson(data);
    	String signedPayload = signPayload(json);
    	String responseData = post("accounts/login/", signedPayload);
    	LoginResponse response = gson.fromJson(responseData, LoginResponse.class);
    	// A response without logged_in_user counts as a failed login, for example when the server
    	// asks for two-factor verification.
    	if (response.getLogged_in_user() != null) {
    		s.setPk(response.getLogged_in_user().getPk());
    		// The cookies come from the shared client, which has just received them from the login
    		// response. That is why no loadCookies call follows.
    		CookieStore cookieStore = httpClient.getCookieStore();	            
            s.setCookieBytes(AccountSession.serializeCookies(cookieStore.getCookies()));
            s.setCsrfToken(csrfToken(cookieStore));
			String profile_pic_url = response.getLogged_in_user().getProfile_pic_url();
    		if (profile_pic_url != null) {
				// A failed picture download is printed and ignored, and the login still succeeds
				// without state bytes.
				try {
					s.setStateBytes(CommonUtils.downloadBytes(new URL(profile_pic_url)));
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
    		saveSession(s);    		
    		rememberSession(s);
    	} else {
    		YandexMetrica.reportEvent("login error response: " + responseData);
    	}
    	return response;
    }

    /**
     * Same flow as login, but the body carries the verification code and the two-factor identifier
     * instead of login_attempt_count.
     */
    public LoginResponse twoFactorLogin(String username, String password,
            String twoFactorIdentifier, String verificationCode) throws Exception {
        AccountSession s = new AccountSession();
        s.setDeviceId(AccountSession.generateUuid(true));
        s.setUsername(username);

        Map<String, String > data = new TreeMap<String, String>();
        data.put("device_id", androidDeviceId(context));
        data.put("guid", s.getDeviceId());
        data.put("phone_id", getPhoneId());
        data.put("username", username);
        data.put("password", password);
        // Spaces are removed from the typed code, so "123 456" is sent as "123456".
        data.put("verification_code", verificationCode.replaceAll(" ", ""));
        data.put("two_factor_identifier", twoFactorIdentifier);

        String json = CommonUtils.toJson(data);
        String signedPayload = signPayload(json);
        String responseData = post("accounts/two_factor_login/", signedPayload);
        LoginResponse response = gson.fromJson(responseData, LoginResponse.class);
        if (response.getLogged_in_user() != null) {
            s.setPk(response.getLogged_in_user().getPk());
            CookieStore cookieStore = httpClient.getCookieStore();
            s.setCookieBytes(AccountSession.serializeCookies(cookieStore.getCookies()));
            s.setCsrfToken(csrfToken(cookieStore));
			String profile_pic_url = response.getLogged_in_user().getProfile_pic_url();
            if (profile_pic_url != null) {
				try {
					s.setStateBytes(CommonUtils.downloadBytes(new URL(profile_pic_url)));
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
            saveSession(s);
            rememberSession(s);
        } else {
            YandexMetrica.reportEvent("debug_sms_login error response: " + responseData);
        }
        return response;
    }

    /**
     * The csrftoken cookie that the login response set. post hands it to the session that was
     * current before the login, so the new session takes it from here.
     */
    private static String csrfToken(CookieStore cookieStore) {
        for (Cookie cookie : cookieStore.getCookies()) {
            if ("csrftoken".equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * The API's address: the system property "instagram.api" when it is set, otherwise Instagram's.
     */
    private static String apiAddress() {
        return System.getProperty("instagram.api", "https://i.instagram.com/api/v1/");
    }

    /**
     * Synchronized on the instance, so post and get calls from several threads run one at a time.
     * The body is checked for markers in a fixed order and the first match wins. A body containing
     * both login_required and checkpoint_required therefore throws ChallengeException.
     */
    public synchronized String post(String api, String data) throws Exception {
		HttpPost request = new HttpPost(apiAddress() + api);
		applyHeaders(request);
		if (data!=null) {
			request.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
		}
		HttpResponse response = execute(request);
        // Runs before the error checks, so the session picks up a new csrf token even from a
        // response that then throws.
        updateCsrfToken(response);
        String responseData = EntityUtils.toString(response.getEntity());
		response.getEntity().consumeContent();	
		if (responseData!=null) {
			if (responseData.contains("login_required")) {
				YandexMetrica.reportEvent("request login_required", responseData);				
				throw new ChallengeException(responseData);
			} else if (responseData.contains("feedback_required")) {
				// Only the in-memory client is replaced; the session's stored cookie bytes stay,
				// and activateSession can reload them.
				httpClient = newHttpClient(); //flush cookies
				YandexMetrica.reportEvent("request feedback_required", responseData);
				throw new ApiException(responseData);
			} else if (responseData.contains("checkpoint_required")) {
				httpClient = newHttpClient(); //flush cookies
				YandexMetrica.reportEvent("request checkpoint_required", responseData);
				throw new ApiException(responseData);
			}
		}
		return responseData;
    }

    /**
     * Reads the value between "csrftoken=" and the next ";" in the first Set-Cookie header that
     * names it. For "csrftoken=abc123; Path=/" that is abc123. Only the in-memory session changes;
     * the stored copy is updated only when saveSession runs.
     */
    private void updateCsrfToken(HttpResponse response) {
        for (Header header : response.getHeaders("Set-Cookie")) {
            String value = header.getValue();
            if (value.contains("csrftoken=")) {
                try {
                    String token = "csrftoken=";
                    int csrfPos = value.indexOf(token) + token.length();
                    // With no ";" after the value, end is -1 and substring throws. The exception
                    // is ignored and the scan moves on to the next header.
                    int end = value.indexOf(";", csrfPos);
                    String csrftoken = value.substring(csrfPos, end);
                    if (csrftoken != null && csrftoken.length() > 0) {
                        session.setCsrfToken(csrftoken);
                    }
                    // Returns after the first header that yields a substring, even an empty one,
                    // which leaves the token unchanged.
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Applies the same marker checks and client replacement as post, but does not update the csrf
     * token from the response.
     */
    public synchronized String get(String api) throws Exception {		
    	String uri = apiAddress() + api;
    	HttpGet request = new HttpGet(uri);
        applyHeaders(request);
        HttpResponse response = execute(request);
        String responseData = EntityUtils.toString(response.getEntity());
        if (responseData!=null) {
			if (responseData.contains("login_required")) {
				YandexMetrica.reportEvent("request login_required", responseData);
				throw new ChallengeException(responseData);
			} else if (responseData.contains("feedback_required")) {
				httpClient = newHttpClient(); //flush cookies
				YandexMetrica.reportEvent("request feedback_required", responseData);
				throw new ApiException(responseData);
			} else if (responseData.contains("checkpoint_required")) {
				httpClient = newHttpClient(); //flush cookies
				YandexMetrica.reportEvent("request checkpoint_required", responseData);	
				throw new ApiException(responseData);
			}
		}
        return responseData;
    }
    
    /**
     * Set on every request, GETs included. The User-Agent is recomputed from the current display
     * metrics on each call.
     */
    private void applyHeaders(HttpRequestBase req) {
		req.setHeader("Connection", "close");
		req.setHeader("Accept", "*/*");
		req.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
		req.setHeader("Cookie2", "$Version=1");
		req.setHeader("Accept-Language", "en-US");
		req.setHeader("User-Agent", userAgent(context));
    }
    
    /**
     * Reads the httpClient field at call time, so the request after a replacement already uses the
     * new client.
     */
    private synchronized HttpResponse execute(HttpRequestBase req) throws Exception {
        return httpClient.execute(req);
    }
    
    /**
     * Each call returns a client with an empty cookie store.
     */
    public DefaultHttpClient newHttpClient() {
    	return new DefaultHttpClient();
    }
    
    /**
     * Needs a current session for its pk.
     */
    public FeedResponse getOwnFeed() throws Exception {
    	return getUserFeed(session.getPk());
    }
    
    public FeedResponse getUserFeed(long pk) throws Exception {
        // Fetches only the first page, using the session's cache key as rank_token.
        String responseData = get("feed/user/"+pk+"/?rank_token="+session.getCacheKey()+"&ranked_content=true&");
        return gson.fromJson(responseData, FeedResponse.class);
    }

    /**
     * The story trays of the followed users who have a story now.
     */
    public List<Tray> getStoryTrays() throws Exception {
        String responseData = get("feed/reels_tray/");
        TrayListResponse response = gson.fromJson(responseData, TrayListResponse.class);
        return response.getTray();
    }

    public SingleTrayResponse getUserStory(long pk) throws Exception {
        String responseData = get("feed/user/"+pk+"/story/");
        return gson.fromJson(responseData, SingleTrayResponse.class);
    }

    /**
     * A single request with no paging. A null response, or one without users, yields an empty
     * list.
     */
    public List<User> getLikers(String mediaId) throws Exception {
        List<User> likers = new ArrayList<User>();
        String responseData = get("media/"+mediaId+"/likers");
        Likers response = gson.fromJson(responseData, Likers.class);
        if (response!=null && response.getUsers()!=null) {
        	likers.addAll(response.getUsers());
        }
        return likers;
    }
    
	public List<Comment> getComments(String mediaId) throws Exception {
		List<Comment> comments = new ArrayList<Comment>();
		String maxId = null;
		// The first request has no max_id. If it returns next id X, the next request is
		// media/<id>/comments?max_id=X. The loop ends when parseNextMaxId returns null or a page
		// has no comments.
		do {
			String api = "media/"+mediaId+"/comments";
	        if (maxId != null) {
	        	api += "?max_id=" + maxId;
	        }			
			String responseData = get(api);
			Comments response = gson.fromJson(responseData, Comments.class);
			if (response!=null && response.getComments()!=null) {
	        	comments.addAll(response.getComments());
	        	maxId = response.parseNextMaxId();
	        } else {
	        	maxId = null;
	        }
		} while (maxId != null);
        return comments;
    }
	
    /**
     * Parse errors are printed and passed on, as fetchFollowers passes them on, so that
     * getFollowings retries the page.
     */
    private UsersResponse fetchFollowings(Long pk, String nextMaxId) throws Exception {
        // The rank_token is the session's cache key; max_id is appended only after the first page.
        String api = "friendships/"+pk+"/following/?ig_sig_key_version=4"
        		+"&rank_token="+session.getCacheKey();
        if (nextMaxId != null) {
        	api += "&max_id="+nextMaxId;
        }
        String responseData = get(api);
        UsersResponse response = null;
        try {
        	response = gson.fromJson(responseData, UsersResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // A status other than "ok" is reported to metrics and thrown as a plain Exception, which
        // the paging loop does not retry. A null response is returned as it is.
        if (response!=null && !response.getStatus().equals("ok")) {
        	YandexMetrica.reportEvent("followings status: " + response.getStatus(), responseData);
        	throw new Exception(response.getMessage());
        }
        return response;
    }
	
    /**
     * Gson parse errors propagate straight out, so getFollowers can retry them.
     */
    private UsersResponse fetchFollowers(Long pk, String nextMaxId) throws Exception {
        String api = "friendships/"+pk+"/followers/?ig_sig_key_version=4"
        		+"&rank_token="+session.getCacheKey();
        if (nextMaxId != null) {
        	api += "&max_id="+nextMaxId;
        }
        String responseData = get(api);
        UsersResponse response = gson.fromJson(responseData, UsersResponse.class);
        if (response!=null && !response.getStatus().equals("ok")) {
        	YandexMetrica.reportEvent("followers status: " + response.getStatus(), responseData);
        	throw new Exception(response.getMessage());
        }
        return response;
    }
    
    /**
     * Collects every follower page. On SSLException or a page that isn't JSON (Gson's
     * JsonSyntaxException) it waits one second and resumes from the last page that succeeded,
     * keeping the users already collected.
     */
    public List<User> getFollowers(Long pk) throws Exception {
    	// retries from the last page on SSL or malformed JSON errors
    	int retryCount = 0;
    	// all and nextMaxId live outside the retry loop, so a retry repeats only the page that
    	// failed and the users already collected are kept.
    	List<User> all = new ArrayList<User>();
		String nextMaxId = null;
    	while (true) {
    		try {
    			do {
    				UsersResponse response = fetchFollowers(pk, nextMaxId);
    				all.addAll(response.getUsers());
    				nextMaxId = response.getNext_max_id();
    			} while (nextMaxId != null);
    			break;
    		} catch (SSLException | JsonSyntaxException e) {
    			// Failures count across all pages, not per page. For example, three pages each
    			// failing three times makes nine, and the ninth failure throws.
    			if (++retryCount > 8) {
    				throw new Exception(e);
    			}
    			pause(1000);
    		}
    	}
    	// Reported only when at least one retry happened.
    	if (retryCount > 0) {
    		YandexMetrica.reportEvent("getUserFollowers retryCount "+retryCount+", listSize=" + all.size());
    	}
    	return all;
    }

	/**
	 * An interrupt ends the wait early and is only printed.
	 */
	private void pause(long time) {
		 try {
		 	Thread.sleep(time);
		 } catch (Exception ex) {
		 	ex.printStackTrace();
		 }
	}

	/**
	 * Same paging and retry scheme as getFollowers, over the following list.
	 */
	private List<User> getFollowings(Long pk) throws Exception {
    	int retryCount = 0;
    	List<User> all = new ArrayList<User>();
		String nextMaxId = null;
    	while (true) {
    		try {
    			do {
    				UsersResponse response = fetchFollowings(pk, nextMaxId);
    				all.addAll(response.getUsers());
    				nextMaxId = response.getNext_max_id();
    			} while (nextMaxId != null);
    			break;
    		} catch (SSLException | JsonSyntaxException e) {
    			if (++retryCount > 8) {
    				throw new Exception(e);
    			}
    			pause(1000);
    		}
    	}
    	if (retryCount > 0) {
    		YandexMetrica.reportEvent("getUserFollowings retryCount "+retryCount+", listSize=" + all.size());
    	}
    	return all;
    }

	/**
	 * May be null before a login.
	 */
	public AccountSession getSession() {
		return session;
	}
    
    /**
     * ApiException goes to onFeedbackException and any other exception to onException. onResult
     * gets every response that login returned without throwing, including one without a logged-in
     * user.
     */
    public void loginAsync(final Activity activity, final String username, final String password, final LoginCallback loginCallback) {
    	
    	Thread thread = new Thread(new Runnable() {    		
    		LoginResponse response;
    		@Override
    		public void run() {    			
	    			try {
	    				response = login(username, password);
	    			} catch (final ApiException e) {
	    				activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loginCallback.onFeedbackException(e);
							}
						});
	    				return;
	    			} catch (final Exception e) {
	    				activity.runOnUiThread(new Runnable() {
	    					@Override
	    					public void run() {
	    						loginCallback.onException(e);
	    					}
	    				});
	    				return;
	    			}
	    			activity.runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					loginCallback.onResult(response);
	    				}
	    			});
    			}
    	});

    	thread.start();
    }

    /**
     * Reports failures to the callback in the same way as loginAsync, with the two-factor call.
     */
    public void twoFactorLoginAsync(final Activity activity, final String username, final String password, final String twoFactorIdentifier,
                                    final String verificationCode, final LoginCallback loginCallback) {
        Thread thread = new Thread(new Runnable() {
            LoginResponse response;
            @Override
            public void run() {
                try {
                    response = twoFactorLogin(username, password, twoFactorIdentifier, verificationCode);
                } catch (final ApiException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.onFeedbackException(e);
                        }
                    });
                    return;
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.onException(e);
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginCallback.onResult(response);
                    }
                });
            }
        });

        thread.start();
    }
    
	/**
	 * Fetches followers, then following, with a 100 ms pause between them. Any failure aborts the
	 * whole report with the same callback mapping as followAsync. On success the callback gets
	 * every list together.
	 */
	public void loadFollowerReport(final Activity activity, final long pk, final SortedUsersCallback sortedUsersCallback) {		
			Thread thread = new Thread(new Runnable() {
				List<User> followers;
				List<User> followings;
				SortedUsersResponse response;
				@Override
				public void run() {
					try {
						followers = getFollowers(pk);
						pause(100);
						followings = getFollowings(pk);
					} catch (final ChallengeException e) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sortedUsersCallback.loginRequired();
							}
						});
						return;
		    		} catch (final ApiException e) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sortedUsersCallback.feedbackException(e);
							}
						});	    				
						return;
		    		} catch (final UnknownHostException e) {
		    			activity.runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					sortedUsersCallback.connectionException();
		    				}
		    			});	    				
		    			return;
		    		} catch (final Exception e) {
		    			e.printStackTrace();
		    			activity.runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					sortedUsersCallback.exception(e);
		    				}
		    			});	    				
		    			return;
		    		}			
		    		response = new SortedUsersResponse();
		    		if (followers != null && followings != null) {
		    			response.setFollowing(followings);
		    			List<User> unfollowers = new ArrayList<User>();
		    			List<User> fans = new ArrayList<User>();
		    			List<User> mutual = new ArrayList<User>();		    			
		    			// Membership uses User's equals. For example, following {A, B} and
		    			// followers {B, C} give mutual {B}, unfollowers {A} and fans {C}.
		    			for (User user : followings) {
		    				if (followers.contains(user)) {
		    					mutual.add(user);
		    				} else {
		    					unfollowers.add(user);
		    				}
						}
		    			for (User user : followers) {
		    				if (!followings.contains(user)) {
		    					fans.add(user);
		    				}
		    			}
		    			UserFirstSeenSorter sorter = new UserFirstSeenSorter(context);
		    			// Only the unfollowers list is reordered by the first-seen records.
		    			sorter.sortByFirstSeen(unfollowers);
		    			response.setUnfollowers(unfollowers);
		    			response.setMutual(mutual);
		    			response.setFans(fans);
		    			response.setFollowers(followers);
		    			// findNewFollowers overwrites the stored follower snapshot, so the next
		    			// report compares against this run's followers.
		    			response.setRecent(findNewFollowers(activity, followers));
		    		}
		    		activity.runOnUiThread(new Runnable() {
			    		@Override
			    		public void run() {
			    			sortedUsersCallback.onSortedUsers(response);
			    		}
		    		});
		    	}
			});
			thread.start();
	}
	
	/**
	 * Reads the snapshot saved for this account, one JSON user per line. It collects each saved
	 * user who is missing from the given list and then overwrites the snapshot with that list. For
	 * example, saved {A, B} and current {B, C} give [A]. Unparsable lines are skipped. A null list
	 * returns empty and leaves the file as it was.
	 */
	public List<User> findNewFollowers(final Context context, final List<User> followers) {		
		final List<User> newFollowers = new ArrayList<User>();
		if (followers!=null) {
			File file = followersFile(context);
			CommonUtils.readLines(file, new LineListener() {				
				@Override
				public void onLine(String line) {
					try {
						User user = gson.fromJson(line, User.class);
						if (user!=null) {
							if (!followers.contains(user)) {
								newFollowers.add(user);
							}
						}
					} catch (Exception ignored) {}
				}
			});
			saveFollowers(context, followers);
		}
		return newFollowers;
	}
	
	/**
	 * FileWriter truncates the file, so the snapshot holds only the latest list, one Gson JSON
	 * object per line. Write errors are printed, and the writer is always closed.
	 */
	private void saveFollowers(Context context, List<User> followers) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(followersFile(context)));
			for (User user : followers) {
				writer.println(gson.toJson(user));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer!=null) {				
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Named by the session's pk, so each account keeps its own snapshot; a current session is
	 * needed.
	 */
	private File followersFile(Context context) {
		return new File(context.getFilesDir(), "followers-"+session.getPk());
	}
    
	/**
	 * Same threading and callback mapping as removeFollowerAsync, except that unexpected
	 * exceptions are first reported to metrics with their message.
	 */
	public void unfollowAsync(final Activity activity, final long pk, final ResponseCallback responseCallback) {		
		Thread thread = new Thread(new Runnable() {
			Response response;
			@Override
			public void run() {
				try {
					response = unfollow(pk);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.onResult(response);
						}
					});
				} catch (ChallengeException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.loginRequired();
						}
					});
				} catch (ApiException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.feedbackException(e);
						}
					});					
				} catch (UnknownHostException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.connectionException();
						}
					});					
				} catch (final Exception e) {
					YandexMetrica.reportEvent("unfollowError single "+e.getMessage());
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.exception(e);
						}
					});					
				} 
			}
		});
		
		thread.start();		
	}
	
	/**
	 * Same threading and callback mapping as removeFollowerAsync, around follow.
	 */
	public void followAsync(final Activity activity, final long pk, final ResponseCallback responseCallback) {		
		Thread thread = new Thread(new Runnable() {
			Response response;
			@Override
			public void run() {
				try {
					response = follow(pk);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.onResult(response);
						}
					});
				} catch (ChallengeException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.loginRequired();
						}
					});
				} catch (ApiException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.feedbackException(e);
						}
					});					
				} catch (UnknownHostException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.connectionException();
						}
					});					
				} catch (final Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.exception(e);
						}
					});					
				} 
			}
		});
		
		thread.start();		
	}

	/**
	 * Loads one user's story tray; onResult gets a SingleTrayResponse. Failures map to the
	 * callbacks as in followAsync.
	 */
	public void loadUserStoryAsync(final Activity activity, final long pk, final ResponseCallback responseCallback) {
		Thread thread = new Thread(new Runnable() {
			// Declared as Response, the type onResult takes. The assignment from getUserStory
			// compiles because SingleTrayResponse is a Response.
			Response response;
			@Override
			public void run() {
				try {
					response = getUserStory(pk);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.onResult(response);
						}
					});
				} catch (ChallengeException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.loginRequired();
						}
					});
				} catch (ApiException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.feedbackException(e);
						}
					});
				} catch (UnknownHostException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.connectionException();
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							responseCallback.exception(e);
						}
					});
				}
			}
		});

		thread.start();
	}

}
