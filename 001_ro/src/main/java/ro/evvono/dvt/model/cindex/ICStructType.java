package ro.evvono.dvt.model.cindex;

import java.util.List;
import java.util.Optional;

/**
 * A C struct type; an anonymous struct has an empty name.
 */
public interface ICStructType extends ICType {

	/**
	 * Empty for an anonymous struct, such as the one in typedef struct {...} T.
	 */
	Optional<String> getName();

	/**
	 * @return the fields in declaration order
	 */
	List<ICStructField> getFields();
}
