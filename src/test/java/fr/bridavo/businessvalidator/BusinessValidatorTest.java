/*
 * Checks that BusinessValidator runs the check methods behind the names passed to select, here
 * checkAge, checkName and checkMail, and reports every failure at once. validate throws one
 * BusinessException whose causes hold each failing check's exception in selection order, and
 * select rejects a name that has no check method.
 */
package fr.bridavo.businessvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BusinessValidatorTest {

    public static class Rules extends BusinessValidator {
        public void checkAge() throws BusinessException {
            throw new BusinessException("age.invalid", "too young");
        }
        public void checkName() {
        }
        public void checkMail() throws BusinessException {
            throw new BusinessException("mail.invalid", "no at sign");
        }
    }

    @Test
    public void failedRulesAreCollectedInOneException() {
        Rules rules = new Rules();
        rules.select(new String[] {"age", "name", "mail"});
        try {
            rules.validate();
            fail();
        } catch (BusinessException e) {
            // checkName passes, so only age and mail fail, which gives two causes.
            assertEquals(2, e.getCauses().size());
            assertEquals("age.invalid", ((BusinessException) e.getCauses().get(0)).getMessageKey());
            assertEquals("mail.invalid", ((BusinessException) e.getCauses().get(1)).getMessageKey());
        }
        // A second select replaces the first, so only checkName runs and nothing is thrown.
        rules.select(new String[] {"name"});
        try {
            rules.validate();
        } catch (BusinessException e) {
            fail();
        }
    }

    @Test(expected = CheckerNotFoundException.class)
    public void unknownRuleIsNotFound() {
        new Rules().select(new String[] {"unknown"});
    }
}
