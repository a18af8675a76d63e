package fr.bridavo.utils.onlinePayment.banquePopulaire;

import fr.bridavo.utils.MISStringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Action Mapping Form représentant le formulaire de paiement<br/>
 * Les paramètres portent le même nom que les champs attendus par la banque
 *
 */
public class OnlinePaymentCBForm extends ActionForm {
	private static final long serialVersionUID = 1L;
	private static Logger LOG = Logger.getLogger(OnlinePaymentCBForm.class);

    /**
     * Only certificat and vads_site_id are set here; every other field stays null until its setter
     * runs.
     */
    public OnlinePaymentCBForm(String certificat, String site_id){
        this.certificat = certificat;
        this.vads_site_id = site_id;
    }

	/**
	 * Nothing in this class converts these enums into fields; vads_payment_cards, vads_page_action
	 * and vads_payment_config take plain Strings.
	 */
	public enum Cards {
		AMEX, CB, MASTERCARD, VISA, MAESTRO, E_CARTEBLEUE
	};

	public enum PageActionMode {
		PAYMENT
	};

	public enum PaymentConfig {
		SINGLE, MULTI
	};

	/**
	 * These values are not applied to the fields automatically; a caller has to pass them to
	 * setVads_action_mode, setVads_version and setVads_currency.
	 */
	public static String ACTION_MODE = "INTERACTIVE";
	public static String VERSION = "V2";
	/**
	 * ISO 4217 numeric code for the euro.
	 */
	public static String EURO_CURRENCY = "978";
	/**
	 * Also used by OnlinePaymentCBResponseForm to parse vads_trans_date, so changing it changes
	 * both the generated and the parsed date.
	 */
	public static String DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * No accessor exists, so only the constructor or same-package code sets it; it reaches
	 * OnlinePaymentTools only through getSignature.
	 */
	String certificat;
	String vads_action_mode;
	String vads_trans_id;
	Float vads_amount;
	String vads_capture_delay;
	String vads_contrib;
	String vads_currency;
	String vads_cust_address;
	String vads_cust_country;
	String vads_cust_email;
	String vads_cust_id;
	String vads_cust_name;
	String vads_cust_phone;
	String vads_cust_title;
	String vads_cust_city;
	String vads_cust_zip;
	String vads_ctx_mode;
	String vads_language;
	String vads_order_id;
	String vads_order_info;
	String vads_order_info2;
	String vads_order_info3;
	String vads_page_action;
	String vads_payment_cards;
	String vads_payment_config;
	String vads_return_mode;
	String vads_site_id;
	String vads_theme_config;
	String vads_validation_mode;
	String vads_version;
	String vads_url_success;
	String vads_url_referral;
	String vads_url_refused;
	String vads_url_cancel;
	String vads_url_error;
	String vads_url_return;
	String vads_user_info;
	String vads_contracts;

	/**
	 * @return the vads_action_mode
	 */
	public String getVads_action_mode() {
		return vads_action_mode;
	}

	/**
	 * @param vads_action_mode the vads_action_mode to set
	 */
	public void setVads_action_mode(String vads_action_mode) {
		this.vads_action_mode = vads_action_mode;
	}

	/**
	 * @return the vads_amount<br/>
	 * Retourne les deux premiers digits après la virgule et supprime le séparateur décimal
	 */
	public String getVads_amount() {
		// Truncates after two decimals rather than rounding: 12.5f gives "1250", 19.99f gives
		// "1999", 1.239f gives "123", 0.1f gives "010". A null vads_amount makes toString throw,
		// so setVads_amount must run first.
		StringBuilder result = new StringBuilder();
		String[] amount = vads_amount.toString().split("\\.");
		result.append(amount[0]);
		// On s'assure que l'on a au moins 2 digits après la virgule
		if (amount[1] != null) {
			if (amount[1].length() >= 2)
				result.append(amount[1].substring(0, 2));
			else {
				// A single decimal, as in "12.5", gets one zero appended so the result is always
				// in hundredths.
				result.append(amount[1]);
				// On ajoute 0 pour avoir deux digits après la virgule
				result.append("0");
			}
		}
		else
			result.append("00");
		return result.toString();
	}
	/**
	 * @param vads_amount the vads_amount to set
	 */
	public void setVads_amount(float vads_amount) {
		this.vads_amount = vads_amount;
	}

	/**
	 * @return the vads_capture_delay
	 */
	public String getVads_capture_delay() {
		return vads_capture_delay;
	}

	/**
	 * @param vads_capture_delay the vads_capture_delay to set
	 */
	public void setVads_capture_delay(String vads_capture_delay) {
		this.vads_capture_delay = vads_capture_delay;
	}

	/**
	 * @return the vads_contrib
	 */
	public String getVads_contrib() {
		return vads_contrib;
	}

	/**
	 * @param vads_contrib the vads_contrib to set
	 */
	public void setVads_contrib(String vads_contrib) {
		this.vads_contrib = vads_contrib;
	}

	/**
	 * @return the vads_currency
	 */
	public String getVads_currency() {
		return vads_currency;
	}

	/**
	 * @param vads_currency the vads_currency to set
	 */
	public void setVads_currency(String vads_currency) {
		this.vads_currency = vads_currency;
	}

	/**
	 * @return the vads_cust_address
	 */
	public String getVads_cust_address() {
		return vads_cust_address;
	}

	/**
	 * @param vads_cust_address the vads_cust_address to set
	 */
	public void setVads_cust_address(String vads_cust_address) {
		this.vads_cust_address = vads_cust_address;
	}

	/**
	 * @return the vads_cust_country
	 */
	public String getVads_cust_country() {
		return vads_cust_country;
	}

	/**
	 * @param vads_cust_country the vads_cust_country to set
	 */
	public void setVads_cust_country(String vads_cust_country) {
		this.vads_cust_country = vads_cust_country;
	}

	/**
	 * @return the vads_cust_email
	 */
	public String getVads_cust_email() {
		return vads_cust_email;
	}

	/**
	 * @param vads_cust_email the vads_cust_email to set
	 */
	public void setVads_cust_email(String vads_cust_email) {
		this.vads_cust_email = vads_cust_email;
	}

	/**
	 * @return the vads_cust_id
	 */
	public String getVads_cust_id() {
		return vads_cust_id;
	}

	/**
	 * @param vads_cust_id the vads_cust_id to set
	 */
	public void setVads_cust_id(String vads_cust_id) {
		this.vads_cust_id = vads_cust_id;
	}

	/**
	 * @return the vads_cust_name
	 */
	public String getVads_cust_name() {
		return vads_cust_name;
	}

	/**
	 * @param vads_cust_name the vads_cust_name to set
	 */
	public void setVads_cust_name(String vads_cust_name) {
		this.vads_cust_name = vads_cust_name;
	}

	/**
	 * @return the vads_cust_phone
	 */
	public String getVads_cust_phone() {
		return vads_cust_phone;
	}

	/**
	 * @param vads_cust_phone the vads_cust_phone to set
	 */
	public void setVads_cust_phone(String vads_cust_phone) {
		this.vads_cust_phone = vads_cust_phone;
	}

	/**
	 * @return the vads_cust_title
	 */
	public String getVads_cust_title() {
		return vads_cust_title;
	}

	/**
	 * @param vads_cust_title the vads_cust_title to set
	 */
	public void setVads_cust_title(String vads_cust_title) {
		this.vads_cust_title = vads_cust_title;
	}

	/**
	 * @return the vads_cust_city
	 */
	public String getVads_cust_city() {
		return vads_cust_city;
	}

	/**
	 * @param vads_cust_city the vads_cust_city to set
	 */
	public void setVads_cust_city(String vads_cust_city) {
		this.vads_cust_city = vads_cust_city;
	}

	/**
	 * @return the vads_cust_zip
	 */
	public String getVads_cust_zip() {
		return vads_cust_zip;
	}

	/**
	 * @param vads_cust_zip the vads_cust_zip to set
	 */
	public void setVads_cust_zip(String vads_cust_zip) {
		this.vads_cust_zip = vads_cust_zip;
	}

	/**
	 * @return the vads_ctx_mode
	 */
	public String getVads_ctx_mode() {
		return vads_ctx_mode;
	}

	/**
	 * @param vads_ctx_mode the vads_ctx_mode to set
	 */
	public void setVads_ctx_mode(String vads_ctx_mode) {
		this.vads_ctx_mode = vads_ctx_mode;
	}

	/**
	 * @return the vads_language
	 */
	public String getVads_language() {
		return vads_language;
	}

	/**
	 * @param vads_language the vads_language to set
	 */
	public void setVads_language(String vads_language) {
		this.vads_language = vads_language;
	}

	/**
	 * @return the vads_order_id
	 */
	public String getVads_order_id() {
		return vads_order_id;
	}

	/**
	 * @param vads_order_id the vads_order_id to set
	 */
	public void setVads_order_id(String vads_order_id) {
		// The 32-character limit is applied after conversion, so it counts the converted text: a
		// 40-character result keeps its first 32.
		this.vads_order_id = MISStringUtils.convertToAlphaNumeric(vads_order_id, true);
		// On limite à 32 caractères
        if (this.vads_order_id.length() > 32) {
            this.vads_order_id = this.vads_order_id.substring(0, 32);
        }
	}

	/**
	 * @return the vads_order_info
	 */
	public String getVads_order_info() {
		return vads_order_info;
	}

	/**
	 * @param vads_order_info the vads_order_info to set
	 */
	public void setVads_order_info(String vads_order_info) {
		// Converted like the order id but never truncated.
		this.vads_order_info = MISStringUtils.convertToAlphaNumeric(vads_order_info, true);
	}

	/**
	 * @return the vads_order_info2
	 */
	public String getVads_order_info2() {
		return vads_order_info2;
	}

	/**
	 * @param vads_order_info2 the vads_order_info2 to set
	 */
	public void setVads_order_info2(String vads_order_info2) {
		this.vads_order_info2 = MISStringUtils.convertToAlphaNumeric(vads_order_info2, true);
	}

	/**
	 * @return the vads_order_info3
	 */
	public String getVads_order_info3() {
		return vads_order_info3;
	}

	/**
	 * @param vads_order_info3 the vads_order_info3 to set
	 */
	public void setVads_order_info3(String vads_order_info3) {
		this.vads_order_info3 = MISStringUtils.convertToAlphaNumeric(vads_order_info3, true);
	}

	/**
	 * @return the vads_page_action
	 */
	public String getVads_page_action() {
		return vads_page_action;
	}

	/**
	 * @param vads_page_action the vads_page_action to set
	 */
	public void setVads_page_action(String vads_page_action) {
		this.vads_page_action = vads_page_action;
	}

	/**
	 * @return the vads_payment_cards
	 */
	public String getVads_payment_cards() {
		return vads_payment_cards;
	}

	/**
	 * @param vads_payment_cards the vads_payment_cards to set
	 */
	public void setVads_payment_cards(String vads_payment_cards) {
		this.vads_payment_cards = vads_payment_cards;
	}

	/**
	 * @return the vads_payment_config
	 */
	public String getVads_payment_config() {
		return vads_payment_config;
	}

	/**
	 * @param vads_payment_config the vads_payment_config to set
	 */
	public void setVads_payment_config(String vads_payment_config) {
		this.vads_payment_config = vads_payment_config;
	}

	/**
	 * @return the vads_return_mode
	 */
	public String getVads_return_mode() {
		return vads_return_mode;
	}

	/**
	 * @param vads_return_mode the vads_return_mode to set
	 */
	public void setVads_return_mode(String vads_return_mode) {
		this.vads_return_mode = vads_return_mode;
	}

	/**
	 * @return the vads_site_id
	 */
	public String getVads_site_id() {
		return vads_site_id;
	}

	/**
	 * @param vads_site_id the vads_site_id to set
	 */
	public void setVads_site_id(String vads_site_id) {
		this.vads_site_id = vads_site_id;
	}

	/**
	 * @return the vads_theme_config
	 */
	public String getVads_theme_config() {
		return vads_theme_config;
	}

	/**
	 * @param vads_theme_config the vads_theme_config to set
	 */
	public void setVads_theme_config(String vads_theme_config) {
		this.vads_theme_config = vads_theme_config;
	}

	/**
	 * @return the vads_trans_date
	 */
	public String getVads_trans_date() {
		// Not stored: each call formats the current time with DATE_FORMAT into 14 digits, so two
		// calls straddling a second boundary return different values.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT);
		// The date is sent in GMT, whatever the JVM's zone.
		dateformat.setTimeZone(calendar.getTimeZone());
		return dateformat.format(calendar.getTime());
	}

	/**
	 * @return the vads_trans_id
	 */
	public String getVads_trans_id() {
		// Generated only while vads_trans_id is empty, then kept; this class has no setter for it,
		// so the value comes from the first call.
		if (MISStringUtils.isEmpty(vads_trans_id)) {			
			// HOUR_OF_DAY is the 24-hour field (0-23) and MILLISECOND/100 gives tenths (0-9), so
			// the value runs from 0 to 863999 and repeats every day. Example: 1:02:03.450 gives
			// 36000 + 1200 + 30 + 4 = 37234.
			Calendar calendar = Calendar.getInstance();
			// Heure courante exprimée en dixièmes de seconde
			int transactionId = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 10
					+ calendar.get(Calendar.MINUTE) * 60 * 10
					+ calendar.get(Calendar.SECOND) * 10
					+ calendar.get(Calendar.MILLISECOND)/100;
			// Format numérique complété avec des 0 pour atteindre 6 digits
			StringBuilder result = new StringBuilder();
			result.append(transactionId);
			// Left-pads to 6 digits, 37234 becomes "037234"; the maximum 863999 already has 6, so
			// the length is always exactly 6.
			while (result.length() < 6) {
				result.insert(0, "0");
			}
			vads_trans_id = result.toString();
		}
		// Stays fixed for the life of the form, while getVads_trans_date changes with the clock on
		// every call.
		return vads_trans_id;
	}

	/**
	 * @return the vads_validation_mode
	 */
	public String getVads_validation_mode() {
		return vads_validation_mode;
	}

	/**
	 * @param vads_validation_mode the vads_validation_mode to set
	 */
	public void setVads_validation_mode(String vads_validation_mode) {
		this.vads_validation_mode = vads_validation_mode;
	}

	/**
	 * @return the vads_version
	 */
	public String getVads_version() {
		return vads_version;
	}

	/**
	 * @param vads_version the vads_version to set
	 */
	public void setVads_version(String vads_version) {
		this.vads_version = vads_version;
	}

	/**
	 * @return the vads_url_success
	 */
	public String getVads_url_success() {
		return vads_url_success;
	}

	/**
	 * @param vads_url_success the vads_url_success to set
	 */
	public void setVads_url_success(String vads_url_success) {
		this.vads_url_success = vads_url_success;
	}

	/**
	 * @return the vads_url_referral
	 */
	public String getVads_url_referral() {
		return vads_url_referral;
	}

	/**
	 * @param vads_url_referral the vads_url_referral to set
	 */
	public void setVads_url_referral(String vads_url_referral) {
		this.vads_url_referral = vads_url_referral;
	}

	/**
	 * @return the vads_url_refused
	 */
	public String getVads_url_refused() {
		return vads_url_refused;
	}

	/**
	 * @param vads_url_refused the vads_url_refused to set
	 */
	public void setVads_url_refused(String vads_url_refused) {
		this.vads_url_refused = vads_url_refused;
	}

	/**
	 * @return the vads_url_cancel
	 */
	public String getVads_url_cancel() {
		return vads_url_cancel;
	}

	/**
	 * @param vads_url_cancel the vads_url_cancel to set
	 */
	public void setVads_url_cancel(String vads_url_cancel) {
		this.vads_url_cancel = vads_url_cancel;
	}

	/**
	 * @return the vads_url_error
	 */
	public String getVads_url_error() {
		return vads_url_error;
	}

	/**
	 * @param vads_url_error the vads_url_error to set
	 */
	public void setVads_url_error(String vads_url_error) {
		this.vads_url_error = vads_url_error;
	}

	/**
	 * @return the vads_url_return
	 */
	public String getVads_url_return() {
		return vads_url_return;
	}

	/**
	 * @param vads_url_return the vads_url_return to set
	 */
	public void setVads_url_return(String vads_url_return) {
		this.vads_url_return = vads_url_return;
	}

	/**
	 * @return the vads_user_info
	 */
	public String getVads_user_info() {
		return vads_user_info;
	}

	/**
	 * @param vads_user_info the vads_user_info to set
	 */
	public void setVads_user_info(String vads_user_info) {
		this.vads_user_info = vads_user_info;
	}

	/**
	 * @return the vads_contracts
	 */
	public String getVads_contracts() {
		return vads_contracts;
	}

	/**
	 * @param vads_contracts the vads_contracts to set
	 */
	public void setVads_contracts(String vads_contracts) {
		this.vads_contracts = vads_contracts;
	}

	/**
	 * Retourne la signature du formulaire de paiement
	 */
	public String getSignature() throws Exception {
		// Recomputed on every call from this form and certificat; any Exception from
		// OnlinePaymentTools passes straight to the caller.
		return OnlinePaymentTools.getSignature(this, certificat);
	}	
}
