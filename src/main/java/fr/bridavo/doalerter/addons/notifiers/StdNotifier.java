/*
 * A DataObjectNotifier whose executeNotification has an empty body, so the role gets nothing and
 * no error is raised.
 */
package fr.bridavo.doalerter.addons.notifiers;

import fr.bridavo.doalerter.core.DataObjectAlerter;
import fr.bridavo.doalerter.core.DataObjectNotifier;
import fr.bridavo.doalerter.core.DataObjectRole;
import fr.bridavo.doalerter.core.NotifiableResult;

import java.util.ResourceBundle;

/**
 * Holds no state of its own beyond what DataObjectNotifier gives it.
 */
public class StdNotifier extends DataObjectNotifier {

    // No notification is performed by this notifier
    public void executeNotification(NotifiableResult notifiableResult, DataObjectAlerter parent, DataObjectRole role, ResourceBundle bundle) {
    }
}
