/*
 * Adapts a BitField for the documentation templates: the base Wrapper gets a null reflection
 * element, and each getter reads one bitfield property, turning size, position, flags and reset
 * value into text with String.valueOf.
 */
package ro.evvono.vhdldt.specador;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.specador.templates.IBitFieldWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class BitFieldWrapper extends Wrapper implements IBitFieldWrapper{
    
  
    BitField bitField;
    
    /**
     * Package-private, so only classes in this package create it.
     */
    BitFieldWrapper(SpecadorModel model, BitField bitField) {
      super(model, null);
      this.bitField = bitField;
    }
    
 
    
    @Override
    public String getName() {
        // A non-empty parent qualifies the name with a dot, so parent "reg" and name "en" give
        // "reg.en"; an empty parent leaves the bare name.
        if (bitField.getParent().isEmpty()) {
            
            return bitField.getName();
        
        }
        else return bitField.getParent() + "." + bitField.getName();
    }
    
    @Override
    public String getBitfieldSize(){
        return String.valueOf(bitField.getSize());
    }
    
    @Override
    public String getBitfieldType(){
        // Type and access are passed through as the bitfield returns them, without conversion.
        return bitField.getType();
    }
    
    @Override
    public String getBitfieldPosition(){
        return String.valueOf(bitField.getPosition());
    }
    
    @Override
    public String getBitfieldAccess(){
        return bitField.getAccess();
    }
    
    @Override
    public String getBitfieldVolatile(){
        return String.valueOf(bitField.getVolatility());
    }
    
    @Override
    public String getBitfieldResetValue(){
        return String.valueOf(bitField.getReset());
    }
    
    @Override
    public String getBitfieldHasReset(){
        return String.valueOf(bitField.getHasReset());
    }
    
    @Override
    public String getBitfieldRandomized(){
        return String.valueOf(bitField.getRandomized());
    }
    
    @Override
    public String getBitfieldAccessible(){
        return String.valueOf(bitField.getAccessible());
    }

}
