package br.com.cyredor.activity.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import br.com.cyredor.activity.R;

import java.util.Date;

public class Util {

	/**
	 * One shared dialog for the whole app; a second show replaces the reference, so the earlier
	 * dialog can no longer be dismissed through this class.
	 */
	private static ProgressDialog progressDialog;
	
	/** Funcao responsavel por exibir menssagem via Toast */
	public static void showToast(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}
	
	/** Funcao reponsavel por exibir a tela de "Carregando" */
	public static void showProgressDialog(final Context context, final String title, final String msg, final boolean cancelable) {
		progressDialog = ProgressDialog.show(context, title, msg, false, cancelable);
	}
	
	/** Funcao responsavel por atualizar o a mensagem da tela de "Carregando" */
	public static void setTitleProgressDialog(final String msg) {
		// Throws NullPointerException if called before showProgressDialog.
		progressDialog.setMessage(msg);
	}
	
	/** Funcao responsavel por finalizar a tela de "Carregando" */
	public static void dismissProgressDialog() {
		// Also requires a prior showProgressDialog.
		progressDialog.dismiss();
	}
	
	/** Funcao responsavel por identificar se o GPS esta habilitado ou nao */
	public static boolean gpsIsEnable(final Context context, Activity activity) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// Verifica se a locacao por GPS esta disponivel.
			if (!isEnable) {
				Log.e("OnibusRio.nextToMe()", "GPS destivado.");
				showToast(activity, context.getString(R.string.error_no_gps));
				return false;
			} else
				return true;
		} catch (Exception e) {
			// Any failure, such as a missing location service, is reported as GPS disabled,
			// without the toast.
			return false;
		}
	}
	
	/** Funcao responsavel por verificar se tem conexao de internet. */
	public static boolean checkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Aparelhos sem rede movel ou sem wifi nao retornam NetworkInfo para o tipo.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// Only mobile and Wi-Fi are checked; other network types count as no connection.
		boolean isMobile = mobileInfo != null && mobileInfo.isConnected();
		boolean isWifi = wifiInfo != null && wifiInfo.isConnected();

		if (!(isMobile || isWifi)) {
			Log.i("OnibusRio - MainActivity.checkConnection", "Sem Conexao");
			return false;
		} else
			return true;
	}
	
	/** Funcao responsavel por ocultar o teclado virtual */
	public static void hiddenKeyBoard(Activity activity, Context context, View view) {
		InputMethodManager inputMethodManager  = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Keeps the keyboard hidden when the window later regains focus, beyond the one-time hide
		// above.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/** Funcao responsavel por retornar as informacoes do pacote, incluindo a versao da aplicacao */ 
	public static PackageInfo getVersionApp(Activity activity) throws PackageManager.NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	}
	
	/** Recebe horario em String*/
	public static double calculateTimeInMinutes(String timeInString) {
		Date timeOfStart = new Date();
		// Expects "HH:mm:ss"; the string is split three times and a missing part throws
		// ArrayIndexOutOfBoundsException, a non-number NumberFormatException. Milliseconds of the
		// current time are kept in the start date.
		timeOfStart.setHours(Integer.valueOf(timeInString.split(":")[0]));
		timeOfStart.setMinutes(Integer.valueOf(timeInString.split(":")[1]));
		timeOfStart.setSeconds(Integer.valueOf(timeInString.split(":")[2]));
		
		Date timeOfEnd = new Date();
		
		// Integer division truncates toward zero, so whole minutes are returned: 90 seconds
		// elapsed gives 1.0, and a start time later today than now gives a negative value. The
		// start date stays today; no day rollover is applied.
		return (timeOfEnd.getTime() - timeOfStart.getTime()) / 1000L / 60L;
	}

	
	/** Recebe horario em integer*/
	public static double calculateTimeInMinutes(int hour, int minute, int second) {
		Date timeOfStart = new Date();
		timeOfStart.setHours(hour);
		timeOfStart.setMinutes(minute);
		timeOfStart.setSeconds(second);
		
		Date timeOfEnd = new Date();
		
		// Same arithmetic as the String version: whole minutes elapsed since today's given time,
		// negative if that time is still ahead.
		return (timeOfEnd.getTime() - timeOfStart.getTime()) / 1000L / 60L;
	}
}
