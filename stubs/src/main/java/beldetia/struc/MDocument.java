/*
 * Plain stand-in for the maker's structure library (beldetia.struc), which cannot be had: the
 * document a molecule is placed in before it is exported. Nothing here reads documents, so it
 * keeps nothing.
 */
package beldetia.struc;

public class MDocument {

    /**
     * @param mainMolecule the molecule the document holds
     */
    public MDocument(Molecule mainMolecule) {
    }
}
