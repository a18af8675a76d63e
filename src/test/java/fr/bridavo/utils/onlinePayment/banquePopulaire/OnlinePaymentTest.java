/*
 * Checks OnlinePaymentCBForm, the request sent to a card payment gateway, and
 * OnlinePaymentCBResponseForm, filled from the gateway's posted reply. The signature is the SHA-1
 * hex of the field values joined with "+", ordered by field name and ending with the certificate,
 * so any signed field changes it. Amounts are sent in cents, transaction ids as six digits and
 * dates in GMT; the response is filled by commons-beanutils from a request parameter map and
 * formats its date through a formatter the caller supplies.
 */
package fr.bridavo.utils.onlinePayment.banquePopulaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.beanutils.BeanUtils;
import org.junit.Test;

public class OnlinePaymentTest {

    /**
     * The anonymous subclass fixes the transaction date so the signature can be reproduced; the
     * constructor takes the certificate, then the site id, which sits among the signed values.
     */
    private static OnlinePaymentCBForm form(final String transDate) {
        OnlinePaymentCBForm form = new OnlinePaymentCBForm("1122334455667788", "12345678") {
            public String getVads_trans_date() {
                return transDate;
            }
        };
        form.setVads_action_mode(OnlinePaymentCBForm.ACTION_MODE);
        form.setVads_amount(12.5f);
        form.setVads_ctx_mode("TEST");
        form.setVads_currency(OnlinePaymentCBForm.EURO_CURRENCY);
        form.setVads_page_action("PAYMENT");
        form.setVads_payment_config("SINGLE");
        form.setVads_version(OnlinePaymentCBForm.VERSION);
        // Set directly so the signed id is fixed instead of generated.
        form.vads_trans_id = "000123";
        return form;
    }

    @Test
    public void theSignatureIsTheSha1OfTheSortedFieldValuesAndCertificate() throws Exception {
        // sha1("INTERACTIVE+1250+TEST+978+PAYMENT+SINGLE+12345678+20261217120000+000123+V2+1122334455667788")
        assertEquals("54a2a8ebefa289949daf93a61e03cbca3faa38b3", form("20261217120000").getSignature());
        OnlinePaymentCBForm other = form("20261217120000");
        other.setVads_order_id("Commande n°42 - été");
        // The order id is among the signed values, so setting it changes the signature.
        assertFalse("54a2a8ebefa289949daf93a61e03cbca3faa38b3".equals(other.getSignature()));
        // Accented letters become their base letter and other marks such as "°" and "-" are
        // dropped, leaving the spaces around the removed dash.
        assertEquals("Commande n42  ete", other.getVads_order_id());
    }

    @Test
    public void requestFieldsAreFormattedForTheGateway() throws Exception {
        OnlinePaymentCBForm form = new OnlinePaymentCBForm("cert", "site");
        form.setVads_amount(19.99f);
        // 19.99f is slightly below 19.99, so 100 times it is about 1998.9999; "1999" shows the
        // cents are rounded, not truncated.
        assertEquals("1999", form.getVads_amount());
        String id = form.getVads_trans_id();
        assertEquals(6, id.length());
        // The id is generated once and kept, so repeated calls return the same value.
        assertEquals(id, form.getVads_trans_id());
        // In the evening the id counts the tenths of seconds since midnight, past a 12-hour clock's 431999.
        TimeZone zone = TimeZone.getDefault();
        // Picks the offset that makes local time 18:xx: with the GMT hour at 9, (18 - 9 + 24) % 24
        // = 9, so +9 h; at 2 it gives 16, folded to -8 h.
        int offset = (18 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "evening"));
        try {
            // At 18:00 the count is 18 * 36000 = 648000 tenths of a second, past the 431999 that a
            // 12-hour clock tops out at.
            assertTrue(Integer.parseInt(new OnlinePaymentCBForm("cert", "site").getVads_trans_id()) >= 18 * 36000);
        } finally {
            // Restored in finally so other tests keep the real default zone.
            TimeZone.setDefault(zone);
        }

        SimpleDateFormat gmt = new SimpleDateFormat(OnlinePaymentCBForm.DATE_FORMAT);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String before = gmt.format(new Date());
        String sent = form.getVads_trans_date();
        String after = gmt.format(new Date());
        // Taking GMT stamps before and after lets the check pass when the second changes during
        // the call.
        assertTrue(sent, sent.equals(before) || sent.equals(after));

        try {
            new OnlinePaymentCBForm("cert", "site").getSignature();
            fail();
        } catch (Exception e) {
            // expected: no amount was set
        }
    }

    @Test
    public void theResponseIsFilledFromThePostedParameters() throws Exception {
        // Values are String arrays, as in a servlet request's parameter map.
        Map posted = new HashMap();
        posted.put("vads_result", new String[] {OnlinePaymentCBResponseForm.RESULT_APPROVED});
        posted.put("vads_extra_result", new String[] {OnlinePaymentCBResponseForm.EXTRA_RESULT_OK});
        posted.put("vads_amount", new String[] {"1250"});
        posted.put("vads_trans_id", new String[] {"000123"});
        posted.put("vads_trans_date", new String[] {"20261217153045"});
        posted.put("signature", new String[] {"abc"});
        OnlinePaymentCBResponseForm response = new OnlinePaymentCBResponseForm();
        BeanUtils.populate(response, posted);
        assertEquals(OnlinePaymentCBResponseForm.RESULT_APPROVED, response.getVads_result());
        assertEquals("1250", response.getVads_amount());
        assertEquals("000123", response.getVads_trans_id());
        // The posted date is in GMT; the caller's formatter shows it in Paris time.
        assertEquals("17/12/2026 16:30:45", response.getFormatted_trans_date(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")));
        // A parameter absent from the post stays null.
        assertNull(response.getVads_card_number());
        // Text that is not a date makes formatting throw ParseException.
        response.setVads_trans_date("not a date");
        try {
            response.getFormatted_trans_date(new SimpleDateFormat("dd/MM/yyyy"));
            fail();
        } catch (java.text.ParseException e) {
            // expected
        }
    }
}
