/*
 * Stand-in for the maker's structure library (beldetia.struc), which cannot be had: a Markush
 * structure, a molecule whose R atoms (pseudo atoms R1, R2, ...) stand for any substituent.
 */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class RgMolecule extends Molecule {

    public RgMolecule() {
    }

    public RgMolecule(IAtomContainer atomContainer) {
        super(atomContainer);
    }

    @Override
    public RgMolecule clone() {
        return (RgMolecule) super.clone();
    }
}
