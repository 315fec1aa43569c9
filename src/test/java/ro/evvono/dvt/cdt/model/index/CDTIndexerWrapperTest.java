/*
 * Writes small C sources into a temporary folder, indexes them through the C indexer wrapper on a
 * proxy project, and checks the function signatures and type trees that the wrapper hands to the
 * SystemVerilog side. The first test follows a DPI function through pointers, a struct that refers
 * to itself, and typedef chains. The second covers an anonymous struct behind a typedef and the
 * integer kinds. The proxy project answers only name and location.
 */
package ro.evvono.dvt.cdt.model.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.cindex.ICArrayType;
import ro.evvono.dvt.model.cindex.ICFunction;
import ro.evvono.dvt.model.cindex.ICPointerType;
import ro.evvono.dvt.model.cindex.ICPrimitiveType;
import ro.evvono.dvt.model.cindex.ICStructType;
import ro.evvono.dvt.model.cindex.ICType;
import ro.evvono.dvt.model.cindex.ICTypedefType;

/**
 * The C index of a small DPI project, as the SystemVerilog side reads it. The work starts where
 * CDTIndexerProvider.getIndexer goes after its licence check.
 */
class CDTIndexerWrapperTest {

	@Test
	void givesDpiFunctionSignatureAndStructTypes(@TempDir Path dir) throws Exception {
		// svLogicVecVal is a typedef of a typedef of struct t_vpi_vecval, which has two unsigned
		// fields.
		Files.writeString(dir.resolve("svdpi.h"), String.join("\n",
				"typedef struct t_vpi_vecval { unsigned int aval; unsigned int bval; } s_vpi_vecval;",
				"typedef s_vpi_vecval svLogicVecVal;",
				""));
		// struct packet has four fields, the last of which points to the same struct. dpi_send
		// takes a pointer to a const packet.
		Files.writeString(dir.resolve("packet.h"), String.join("\n",
				"#include \"svdpi.h\"",
				"struct packet { int id; const char *name; unsigned char data[16]; struct packet *next; };",
				"int dpi_send(const struct packet *p, svLogicVecVal *v, double scale);",
				""));
		// dpi_send_count is a global variable whose name starts with the function's name, and it
		// is checked at the end.
		Files.writeString(dir.resolve("dpi.c"), String.join("\n",
				"#include \"packet.h\"",
				"int dpi_send(const struct packet *p, svLogicVecVal *v, double scale) { return p->id + (int) (v->aval * scale); }",
				"int dpi_send_count;",
				""));

		// A fresh wrapper on a proxy project named dpi_index_test at the temporary folder. Exactly
		// one function matches.
		List<ICFunction> functions = new CDTIndexerWrapper(project("dpi_index_test", dir)).findFunctions("dpi_send");

		assertEquals(1, functions.size());
		ICFunction function = functions.get(0);
		// Struct types print by their tag, and svLogicVecVal prints as t_vpi_vecval, the struct
		// its typedefs lead to.
		assertEquals("int dpi_send(const packet*, t_vpi_vecval*, double)", function.toString());
		assertEquals(ICPrimitiveType.PrimitiveKind.eInt, ((ICPrimitiveType) function.getReturnType()).getKind());

		// The first parameter is a pointer, and the struct is reached through it.
		ICStructType packet = (ICStructType) ((ICPointerType) function.getParameterTypes().get(0)).getPointedToType();
		// The const of "const struct packet *" sits on the struct reached through the pointer, not
		// on the pointer.
		assertTrue(packet.isConst());
		assertEquals("packet", packet.getName().get());
		// Only the first three fields are compared, and the array prints without its size 16.
		assertEquals("[id int, name const char*, data unsigned char[]]", packet.getFields().subList(0, 3).toString());
		// The name field points to a const char, so the const sits on the char.
		ICType name = ((ICPointerType) packet.getFields().get(1).getType()).getPointedToType();
		assertTrue(name.isConst());
		assertEquals(ICPrimitiveType.PrimitiveKind.eChar, ((ICPrimitiveType) name).getKind());
		// The element type of data keeps the unsigned of unsigned char.
		assertTrue(((ICPrimitiveType) ((ICArrayType) packet.getFields().get(2).getType()).getElementType()).isUnsigned());
		// the struct is one object however it is reached with the same const-ness
		ICStructType next = (ICStructType) ((ICPointerType) packet.getFields().get(3).getType()).getPointedToType();
		// Reached through the non-const next field, the struct is not const, unlike the packet
		// reached through the parameter.
		assertFalse(next.isConst());
		// Following next once more gives back the identical object, so the self-reference closes a
		// cycle and does not build a new struct each time.
		assertSame(next, ((ICPointerType) next.getFields().get(3).getType()).getPointedToType());

		// a 4-state vector argument: the typedefs lead to the struct t_vpi_vecval
		ICType vecval = ((ICPointerType) function.getParameterTypes().get(1)).getPointedToType();
		// Unwraps svLogicVecVal, then s_vpi_vecval, until the struct appears.
		while (vecval instanceof ICTypedefType) {
			vecval = ((ICTypedefType) vecval).getUnderlyingType();
		}
		assertInstanceOf(ICStructType.class, vecval);
		assertEquals("t_vpi_vecval", ((ICStructType) vecval).getName().get());
		// The two fields are aval and bval.
		assertEquals(2, ((ICStructType) vecval).getFields().size());

		// a variable of the same prefix is no function
		assertTrue(new CDTIndexerWrapper(project("dpi_index_test", dir)).findFunctions("dpi_send_count").isEmpty());
	}

	@Test
	void bridgesTypedefsOfAnonymousStructsAndIntegerKinds(@TempDir Path dir) throws Exception {
		// pair_t names an anonymous struct of a short and a long long. dpi_kinds takes that struct
		// by pointer, along with an unsigned long long, a _Bool and a pointer to pointer to const
		// char.
		Files.writeString(dir.resolve("kinds.c"), String.join("\n",
				"typedef struct { short a; long long b; } pair_t;",
				"void dpi_kinds(pair_t *p, unsigned long long n, _Bool b, const char **names) { (void) p; (void) n; (void) b; (void) names; }",
				""));

		// Its own project name, dpi_kinds_test, keeps this index apart from the first test's.
		ICFunction function = new CDTIndexerWrapper(project("dpi_kinds_test", dir)).findFunctions("dpi_kinds").get(0);

		// the typedef names the anonymous struct it stands for
		assertEquals("void dpi_kinds(pair_t*, unsigned long, bool, const char**)", function.toString());
		// The pointer leads to the typedef pair_t, not straight to the struct, so the name
		// survives.
		ICTypedefType pair = (ICTypedefType) ((ICPointerType) function.getParameterTypes().get(0)).getPointedToType();
		ICStructType anonymous = (ICStructType) pair.getUnderlyingType();
		// An anonymous struct has an empty Optional as its name.
		assertTrue(anonymous.getName().isEmpty());
		assertEquals(ICPrimitiveType.PrimitiveKind.eShort, ((ICPrimitiveType) anonymous.getFields().get(0).getType()).getKind());
		// long long is a long for the SystemVerilog side
		assertEquals(ICPrimitiveType.PrimitiveKind.eLong, ((ICPrimitiveType) anonymous.getFields().get(1).getType()).getKind());
		ICPrimitiveType count = (ICPrimitiveType) function.getParameterTypes().get(1);
		// unsigned long long also maps to eLong, and the unsigned flag is kept separately.
		assertEquals(ICPrimitiveType.PrimitiveKind.eLong, count.getKind());
		assertTrue(count.isUnsigned());
		// _Bool maps to eBoolean, which prints as bool.
		assertEquals(ICPrimitiveType.PrimitiveKind.eBoolean, ((ICPrimitiveType) function.getParameterTypes().get(2)).getKind());
	}

	/**
	 * A project at the directory: the index needs only its name and location.
	 */
	static IProject project(String name, Path location) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					// Dispatches on the method name alone. Any other method returns false if its
					// return type is boolean, and null otherwise.
					switch (method.getName()) {
						case "getName":
							return name;
						case "getLocation":
							return org.eclipse.core.runtime.Path.fromOSString(location.toString());
						// hashCode and equals go by identity, so a proxy equals only itself and
						// can serve as a map key.
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return name;
						default:
							return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
