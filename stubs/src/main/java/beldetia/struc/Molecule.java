/*
 * Stand-in for the maker's structure library (beldetia.struc), which cannot be had: a molecule
 * held as a CDK atom container, with a name and named properties.
 */
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class Molecule implements Cloneable {

    /** The CDK property of atoms and bonds that holds their set number. */
    private static final String SET_SEQ_PROPERTY = "beldetia.setSeq";

    private IAtomContainer atomContainer;
    private String name;
    private Map<String, Object> properties = new LinkedHashMap<>();

    public Molecule() {
        this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    public Molecule(IAtomContainer atomContainer) {
        this.atomContainer = Objects.requireNonNull(atomContainer, "atomContainer");
    }

    public IAtomContainer getAtomContainer() {
        return atomContainer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getPropertyObject(String key) {
        return properties.get(key);
    }

    public void setPropertyObject(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * The live property map: changes to it change the molecule.
     */
    public Map<String, Object> properties() {
        return properties;
    }

    /**
     * @return 2 when the atoms carry 2D coordinates, 3 for 3D, else 0
     */
    public int getDim() {
        if (isEmpty()) {
            return 0;
        }
        if (GeometryUtil.has3DCoordinates(atomContainer)) {
            return 3;
        }
        return GeometryUtil.has2DCoordinates(atomContainer) ? 2 : 0;
    }

    public boolean isEmpty() {
        return atomContainer.isEmpty();
    }

    /**
     * @return the molecular weight, 0 for an empty molecule
     */
    public double getMass() {
        if (isEmpty()) {
            return 0;
        }
        return AtomContainerManipulator.getMass(copyWithImplicitHydrogens(),
                AtomContainerManipulator.MolWeight);
    }

    /**
     * @return the molecular formula, as "C6H6"
     */
    public String getFormula() {
        if (isEmpty()) {
            return "";
        }
        return MolecularFormulaManipulator.getString(
                MolecularFormulaManipulator.getMolecularFormula(copyWithImplicitHydrogens()));
    }

    /**
     * Puts every atom into the given atom set (0: none), which a view may colour. The number is
     * kept as the CDK property "beldetia.setSeq" of each atom.
     */
    public void setAtomSetSeqs(int seq) {
        for (IAtom atom : atomContainer.atoms()) {
            atom.setProperty(SET_SEQ_PROPERTY, seq);
        }
    }

    /**
     * Puts every bond into the given bond set (0: none), kept as the CDK property
     * "beldetia.setSeq" of each bond.
     */
    public void setBondSetSeqs(int seq) {
        for (IBond bond : atomContainer.bonds()) {
            bond.setProperty(SET_SEQ_PROPERTY, seq);
        }
    }

    /**
     * A copy of the atom container in which every atom has an implicit hydrogen count, as CDK's
     * writers, weights and searches need: unset counts are found from the atom types, and are 0
     * where no type fits (pseudo atoms).
     */
    public IAtomContainer copyWithImplicitHydrogens() {
        IAtomContainer copy = copyContainer();
        boolean unset = false;
        for (IAtom atom : copy.atoms()) {
            unset |= atom.getImplicitHydrogenCount() == null;
        }
        if (!unset) {
            return copy;
        }
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(copy);
            CDKHydrogenAdder adder = CDKHydrogenAdder.getInstance(copy.getBuilder());
            for (IAtom atom : copy.atoms()) {
                if (atom.getImplicitHydrogenCount() == null && atom.getAtomTypeName() != null
                        && !"X".equals(atom.getAtomTypeName())) {
                    adder.addImplicitHydrogens(copy, atom);
                }
            }
        } catch (CDKException e) {
            // the atoms still without a count get 0 below
        }
        for (IAtom atom : copy.atoms()) {
            if (atom.getImplicitHydrogenCount() == null) {
                atom.setImplicitHydrogenCount(0);
            }
        }
        return copy;
    }

    /**
     * A deep copy: atoms, name and properties. The copy has the class of this molecule.
     */
    @Override
    public Molecule clone() {
        try {
            Molecule copy = (Molecule) super.clone();
            copy.atomContainer = copyContainer();
            copy.properties = new LinkedHashMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Cannot copy the structure.", e);
        }
    }

    private IAtomContainer copyContainer() {
        try {
            return atomContainer.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Cannot copy the structure.", e);
        }
    }
}
