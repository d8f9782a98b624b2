/**
 * Actions of the curator. The platform's Open, Rename and Delete actions are offered for
 * structure lists and Markush structures here; Open comes first, as it is the nodes' preferred
 * action.
 */
@ActionReferences({
  // Positions interleave with this package's own actions: Open 100, Create Copy 300, Export 400,
  // Rename 500, Delete 600. The sdf RestrictedActions folder gets only Open here and Export from
  // its own class. Open and Rename are found under category System, Delete under Edit, so a
  // changed category would leave the reference pointing at nothing.
  @ActionReference(path = "Loaders/text/sdf/Actions", position = 100, id = @ActionID(category = "System", id = "org.openide.actions.OpenAction")),
  @ActionReference(path = "Loaders/text/sdf/Actions", position = 500, id = @ActionID(category = "System", id = "org.openide.actions.RenameAction")),
  @ActionReference(path = "Loaders/text/sdf/Actions", position = 600, id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction")),
  @ActionReference(path = "Loaders/text/sdf/RestrictedActions", position = 100, id = @ActionID(category = "System", id = "org.openide.actions.OpenAction")),
  @ActionReference(path = "Loaders/text/mrv/Actions", position = 100, id = @ActionID(category = "System", id = "org.openide.actions.OpenAction")),
  @ActionReference(path = "Loaders/text/mrv/Actions", position = 500, id = @ActionID(category = "System", id = "org.openide.actions.RenameAction")),
  @ActionReference(path = "Loaders/text/mrv/Actions", position = 600, id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"))
})
package com.beldetia.chemcurator.action;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
