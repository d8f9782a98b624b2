/*
 * Stand-in for the maker's structure library (beldetia.struc), which cannot be had: a reaction,
 * read from reaction SMILES; reactants, agents and products are kept as one atom container.
 */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class RxnMolecule extends Molecule {

    public RxnMolecule(IAtomContainer atomContainer) {
        super(atomContainer);
    }
}
