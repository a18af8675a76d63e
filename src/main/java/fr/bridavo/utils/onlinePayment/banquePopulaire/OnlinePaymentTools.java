package fr.bridavo.utils.onlinePayment.banquePopulaire;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * Outils du paiement en ligne par carte bancaire.
 */
public class OnlinePaymentTools {

	/**
	 * Retourne la signature du formulaire de paiement: le SHA-1 (hexadécimal) des valeurs
	 * des champs vads_* envoyés (non null), triés par nom de champ et joints par '+',
	 * suivis de '+' et du certificat.
	 */
	public static String getSignature(OnlinePaymentCBForm form, String certificat) throws Exception {
		// The values are read through the getters, as the form sends them (amount in cents,
		// generated trans id and date); the method names sort as the field names do.
		TreeMap values = new TreeMap();
		Method[] methods = form.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith("getVads_") && methods[i].getParameterTypes().length == 0) {
				Object value = methods[i].invoke(form);
				if (value != null) {
					values.put(methods[i].getName(), value);
				}
			}
		}
		StringBuilder data = new StringBuilder();
		for (Object value : values.values()) {
			data.append(value).append('+');
		}
		data.append(certificat);
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			result.append(String.format("%02x", digest[i] & 0xff));
		}
		return result.toString();
	}
}
