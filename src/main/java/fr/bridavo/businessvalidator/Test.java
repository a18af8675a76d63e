/*
 * Runs the validator on two rules, which select maps by name to checkToto and checkTutu.
 */
package fr.bridavo.businessvalidator;

public class Test extends BusinessValidator
{
    public void checkToto() throws BusinessException
    {
        System.out.println("toto");
        throw new BusinessException("tutu.tutu","tutu");
    }
    
    public void checkTutu()
    {
        System.out.println("tutu");
    }
    
    public static void main(String[] args) throws BusinessException
    {
        Test test = new Test();
        test.select(new String[]{"toto","tutu"});
        // Both checks run; validate then throws one BusinessException wrapping checkToto's.
        test.validate();
    }
}
