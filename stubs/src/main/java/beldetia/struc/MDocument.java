/*
 * Stand-in for the maker's structure library (beldetia.struc), which cannot be had: a document
 * that holds one molecule.
 */
package beldetia.struc;

public class MDocument {

    private final Molecule mainMolecule;

    public MDocument(Molecule mainMolecule) {
        this.mainMolecule = mainMolecule;
    }

    public Molecule getMainMolecule() {
        return mainMolecule;
    }
}
