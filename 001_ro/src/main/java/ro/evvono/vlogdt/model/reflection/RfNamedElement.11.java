package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>,
		IRfScope {
    protected transient ListContainer<RfDefElement> fDefs;

    /**
	 * Updates the invocation numbers of all import and export entries of this
	 * element
	 * 
	 * @param invocNumberAdd
	 *            invocation number base to be added
	 */
	public void updateImportExportInvocationNumber(int invocNumberAdd,
		boolean keepLocal, boolean keepOutsideKeywords,
		boolean keepUnlocalized) {

		ImportsExports importExportTable = internalGetImportsExports();

		if(importExportTable == null) {
			return;
		}
		
		if (importExportTable.fExplicitExports != null) {
			for (ExplicitImportInfo export : importExportTable.fExplicitExports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.adjustInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fExplicitImports != null) {
			for (ExplicitImportInfo export : importExportTable.fExplicitImports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.adjustInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fWildcardExports != null) {
			for (ImportInfo export : importExportTable.fWildcardExports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.adjustInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fWildcardImports != null) {
			for (ImportInfo export : importExportTable.fWildcardImports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.adjustInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
	}

    /**
	 * Removes a field from this scope
	 * 
	 * @param field
	 *            due to remove from this scope
	 */
	protected void removeField(RfField field) {
		Collection<RfNamedElement> exts = getMembers();
		if (exts != null) {
			Iterator<RfNamedElement> it = exts.iterator();
			while (it.hasNext()) {
				RfNamedElement element = it.next();
				if (element == field) {
					it.remove();
				}
			}
		}
	}

    /**
	 * Swaps the entry of the given element in the members map
	 * 
	 * @param element
	 */
	protected void swapElement(RfNamedElement element) {

		DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
		if (members != null) {
			members.swap(element.getKey());
		}
	}

	/**
	 * True if an element is considered dirty (contains no definitions)
	 */
	@Override
	public boolean isDirtyElement() {
		if (this.fDefs == null || fDefs.isEmpty()) {
			return true;
		}

		return false;
	}

	public IRfNamedElement getVisibleMemberInVunits(
			Set<IRfNamedElement> visitedElements, RfModule searchedModule,
			Set<Class<? extends IRfNamedElement>> typeFilters, String name,
			List<String> action, boolean addStaticMembers,
			boolean searchInClass, IRfNamedElement searchStartPoint) {

		// Aquire the vunits of interest, if any
		Set<String> vunitNames = getVunitNames();

		if((vunitNames == null) && (this instanceof RfLibrary)) {
			return null;
		} else {
			RfNamedElement parentElement = this.getEnclosingScope();

			if (vunitNames == null) {
				if(parentElement == null) {
					return null;
				} else {
					return parentElement.getVisibleMemberInVunits(visitedElements, searchedModule, typeFilters, name,
						action, addStaticMembers, searchInClass, searchStartPoint);
				}
			}

			// Search in all vunits
			for (String vunitName : vunitNames) {
				RfVunit vunit = (RfVunit) getLocalMember(RfVunit.class, vunitName, true);
				IRfNamedElement referenced = vunit.getResolvedModuleOrInstance();
				if (referenced instanceof RfInstance) {
					referenced = ((RfInstance) referenced).getSpecializedDesign(null);
				}

				if (referenced == searchedModule) {
					IRfNamedElement found = vunit.getVisibleMemberInScope(name, typeFilters, searchStartPoint,
						visitedElements, action, addStaticMembers, searchInClass, false, false);
					if (found != null) {
						return found;
					}
				}
			}
			
			if (this instanceof RfPackage) {
				if(parentElement == null) {
					return null;
				} else {
					return parentElement.getVisibleMemberInVunits(visitedElements, searchedModule, typeFilters, name,
						action, addStaticMembers, searchInClass, searchStartPoint);
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Removes all dirty entries from the imports table.
	 * 
	 * @param project
	 *            The project the elements are remove from
	 */
	protected void removeDirtyImports(RfProject project, Iterator<? extends ImportInfo> it) {
		while (it.hasNext()) {
			ImportInfo info = it.next();
			if (info.getDirtyCleanUpFlag()) {
				it.remove();

				String packageName = info.getPackageName();
				project.setIncrementalChangedImports(true, packageName, this);
			}
		}
	}

    /**
	 * Removes the dirty imports and the dirty members of this element.
	 * Recursively calls the method for all its child elements.
	 * 
	 * @param parserPath
	 * @param project
	 * @param fileDefs
	 *            map receiving the fragments created while removing elements
	 *            <ul>
	 *            <li>key - the parser path
	 *            <li>value - the fragments created for that path
	 *            </ul>
	 *            
	 */
	protected void removeDirtyElements(ParserPath parserPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> fileDefs) {
		//remove all dirty imports from the current object
		clearDirtyImports(project);
		
		Collection<RfNamedElement> members = getMembers(true, false);
		if (members != null) {
			removeDirtyElements(members.iterator(), parserPath, project, fileDefs);
		}
	}


    /**
	 * Checks each element if it is "dirty" and removes them recursively
	 * 
	 * @param it
	 *            {@link Iterator} of the {@link #getMembers()} collection
	 * @param parserPath
	 * @param project
	 * @param fileDefs
	 */
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> it, ParserPath parserPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> fileDefs) {
		RfFileDef parserfileDef = project.getFileDefUsingParserPath(parserPath);

		// temporary fragments to be added
		List<RfFragment> newFragmentList = null;

		while (it.hasNext()) {
			RfNamedElement elem = it.next();
			
			//do not remove and clean predefined elemeents
			if(elem.isPredefined()) {
				continue;
			}
			
			elem.clearDirtyImports(project);
			elem.removeDirtyElements(parserPath, project, fileDefs);

			if (elem instanceof RfLibrary == false) {
				if (elem instanceof RfDuplicate) {
					Collection<RfNamedElement> duplicateMembers = elem.getMembers();
					if (duplicateMembers == null || duplicateMembers.isEmpty()) {
						it.remove();
					}
				} else if (elem.isDirtyElement()) {
					if (elem instanceof RfClass) {
						RfClass classElement = (RfClass)elem;

						// Clean up the linked specialization definitions 
						RfClass genericElement = classElement.getGenericClass();
						genericElement.cleanupSpecializations();

						// Remove the child classes
						RfClass baseClass = classElement.getParent();
                        if (baseClass != null) {
                            baseClass.getGenericClass().removeChild(classElement);
                        }

						Collection<RfClass> baseInterfaces = classElement.getParentInterfaces();
						if (baseInterfaces != null) {
							for (RfClass baseInterface : baseInterfaces) {
								baseInterface.getGenericClass().removeChild(classElement);
							}
						}
						
						List<RfNamedElement> externalImplCandidates = classElement.getExternImplementationCandidates();
						
						if (externalImplCandidates != null && !externalImplCandidates.isEmpty()) {
							//create fragment for each dirty class' extern implementation
							RfFragment implementationFragment = getFragmentWithPrefix(classElement.getName(), 1, 3);
							
							for (RfNamedElement implCandidate : externalImplCandidates) {
								if(implCandidate instanceof RfPredefinedFunction) {
									continue; //skip predefined functions
								}
								RfDefElement declElement = implCandidate.getDeclaration();
								if(declElement == null) {
									//skip candidates without a declaration
									continue;
								}
								if (implementationFragment == null) {
									implementationFragment = new RfFragment(classElement.getName(), classElement.isEscaped());
									Collection<RfNamedElement> fileElements = fileDefs.get(parserPath);
									if (fileElements == null) {
										fileElements = new ArrayList<RfNamedElement>();
										fileDefs.put(parserPath, fileElements);
									}

									//add fragment to the modifed / created files elements mape
									fileElements.add(implementationFragment);

									if (newFragmentList == null) {
										newFragmentList = new ArrayList<RfFragment>();
									}
									newFragmentList.add(implementationFragment);
								}
								
								implementationFragment.addMember(implCandidate);
								RfFileDef defFile = declElement.getDefFile();
								LineInfo declInfo = declElement.getStartInfo();
								RfFragmentDef fragmentDef = new RfFragmentDef(defFile, declInfo, declInfo, declElement.isInsideEncrypted());
								
								implementationFragment.addDeclaration(fragmentDef);
								defFile.addChildDef(fragmentDef);
								
							}
						}

					} else if( getPureFuncNames() != null && elem instanceof RfFunction && elem.isPure()) {
						
						Set<String> pureFuncNames = getPureFuncNames();
						boolean addPureFunc = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if ((member == elem) || (member instanceof RfFunction == false)) {
                                    continue;
                                }

                                if (member.isPure()) { 
                                    addPureFunc = false;

                                }
                            }
                        }

						if(addPureFunc) {
							//remove this func from the list of pure functions
							pureFuncNames.remove(elem.getName());
						}
						
					} else if( getVirtualFuncNames() != null && elem instanceof RfFunction && elem.hasVirtualQualifier()) {
						
						Set<String> virtualFuncNames = getVirtualFuncNames();
						boolean addVirtualFunc = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();
                            for (RfNamedElement member : membs) {
                                if (   (member == elem) 
                                    || (member instanceof RfFunction == false)
                                    || (((RfFunction)member).hasVirtualQualifier() == false)
                                ) {
                                    continue;
                                }

                                if (((RfFunction)member).hasVirtualQualifier()) { 
                                    addVirtualFunc = false;
                                }
                            }
                        }

						if(addVirtualFunc) {
							//remove this func from the list of virtual functions
							virtualFuncNames.remove(elem.getName());
						}
						
					} else if (elem instanceof RfField && ((RfField) elem).isEnumElement()) {
						String enumElementName = elem.getName();
						
						RfNamedElement currentScope = elem;
						do {
							currentScope = currentScope.getEnclosingScope();
							if (currentScope == null) {
								break;
							}
							
							Map<String,RfNamedElement> visibleEnumElements = currentScope.getEnumNames();
							if (!visibleEnumElements.isEmpty()) {
								RfNamedElement enumElement = visibleEnumElements.get(enumElementName);
								if(enumElement instanceof RfDuplicate) {
									RfDuplicate enumDuplicate = (RfDuplicate)enumElement;
									
									if(enumDuplicate.hasLocalMembers()) {
										enumDuplicate.removeMember(elem);
										if(enumDuplicate.hasLocalMembers() == false) {
											visibleEnumElements.remove(enumElementName);
										}
									} else {
										visibleEnumElements.remove(enumElementName);										
									}
								} else {
									visibleEnumElements.remove(enumElementName);
								}
							}
							
						} while(currentScope instanceof RfStruct);
						
					} else if( getActionBlockNames() != null && elem instanceof RfActionBlock) {
						
						Set<String> actionBlockNames = getActionBlockNames();
						boolean addActionBlock = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if((member == elem) || (member instanceof RfActionBlock == false)) {
                                    continue;
                                }
                                addActionBlock = false;
                            }
                        }

						if(addActionBlock) {
							//remove this block from the list of action blocks
							actionBlockNames.remove(elem.getName());
						}
					} else if( getVunitNames() != null && elem instanceof RfVunit) {
					
						Set<String> vunitNames = getVunitNames();
						boolean addVunit = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if ((member == elem) || (member instanceof RfVunit == false)) {
                                    continue;
                                }
                                addVunit = false;
                            }
                        }

						if(addVunit) {
							//remove this vunit from the list of vunits
							vunitNames.remove(elem.getName());
						}
						
					} else if( getParamNames() != null && elem instanceof RfField 
							&& (((RfField)elem).isTypeParameter() || ((RfField)elem).isParameter())) {
					
						Set<String> paramNames = getParamNames();
						Set<String> typeParamNames = getTypeParamNames();
						boolean addParam = true;
						boolean addTypeParam = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if (member == elem) {
                                    continue;
                                }

                                if ((member instanceof RfField) && (((RfField) member).isTypeParameter() || ((RfField) member).isParameter())) {
                                    addParam = false;
                                }
                                if ((member instanceof RfField) && (((RfField) member).isTypeParameter())) {
                                    addTypeParam = false;
                                }
                            }
                        }

                        String paramName = elem.getName();
						if(addParam) {
							paramNames.remove(paramName);
						}
						
						if((addTypeParam) && (typeParamNames != null)) {
							typeParamNames.remove(paramName);
						}
						
					}
				
					VlogPreprocessingInfo ppInfo = project.getPreprocessingTable();
					if (ppInfo != null) {
						VlogFileInstance topLevelInstance = ppInfo.getTopFileInstance();
						if (topLevelInstance != null) {
							//for each removed element
							//for each parser file
							elem.attachElementsToDeclarations(topLevelInstance, parserfileDef, parserPath,
									project);
						}
					}

					it.remove();
				}
			}

			if (elem instanceof RfField && !(elem instanceof RfCoverpoint)) {
				RfField fieldElem = (RfField) elem;
				IncrementalDeltaContainer incrementalDeltaContainer = project
						.getIncrementalDeltaContainer();
				if (incrementalDeltaContainer != null) {
					DataType oldType = incrementalDeltaContainer.fieldDataTypes.remove(fieldElem);
					if (oldType != null) {
						DataType newType = fieldElem.getRawDataType();
						// check if also type actually changed
						if (newType == null || !newType.equalsChangedFieldAndMethodDataType(oldType)) {
							// type was definitely changed
							incrementalDeltaContainer.changedElements.add(fieldElem);
						}
					}

					Integer oldQualifiers = incrementalDeltaContainer.fieldSizes.remove(fieldElem);
					if (oldQualifiers != null && oldQualifiers.intValue() != fieldElem.getQualifiers()) {
						incrementalDeltaContainer.changedElements.add(fieldElem);
					}
                }
            }
        }

		if (newFragmentList != null) {
			for (RfFragment fragment : newFragmentList) {
				addMember(fragment);
			}
		}
	}


	/**
	 * Clear the dirty imports/exports of this element.
	 */
	private void clearDirtyImports(RfProject project) {
		List<ImportInfo> imports = getWildcardImports();
		if(imports != null && !imports.isEmpty()) {
			removeDirtyImports(project, imports.iterator());
		}
		
		List<ImportInfo> exports = getWildcardExports();
		if(exports != null && !exports.isEmpty()) {
			removeDirtyImports(project, exports.iterator());
		}

		List<ExplicitImportInfo> expImports = getExplicitImports();
		if(expImports != null && !expImports.isEmpty()) {
			removeDirtyImports(project, expImports.iterator());
		}
		
		List<ExplicitImportInfo> expExports = getExplicitExports();
		if(expExports != null && !expExports.isEmpty()) {
			removeDirtyImports(project, expExports.iterator());
		}		
	}


    /**
	 * Moves all members of this element to their correct parents
	 * 
	 * @param fileInstance
	 *            FileInstance is the top level instance which is referenced by
	 *            all preprocessing entries
	 * @param parserPath
	 */
	private void attachElementsToDeclarations(VlogFileInstance fileInstance, RfFileDef parserfileDef,
			ParserPath parserPath, RfProject project) {

		Collection<RfNamedElement> members = getMembers();
		if (members != null) {
			attachElementsToDefs(fileInstance, members.iterator(), parserfileDef,parserPath, project);
		}
	}

    /**
	 * Attaches each element from the iterator to the corresponding def file
	 * 
	 * @param fileInstance
	 *            FileInstance is the top level instance which is referenced by
	 *            all preprocessing entries
	 * @param it
	 *            {@link Iterator} from {@link #getMembers()} collection
	 * @param parserPath
	 */
	private void attachElementsToDefs(VlogFileInstance fileInstance,
			Iterator<? extends RfNamedElement> it, RfFileDef parserfileDef, ParserPath parserPath, RfProject project) {
		//for each element added
		while (it.hasNext()) {
			//get the next element
			RfNamedElement elem = it.next();
			//skip elements that contain no definitions
			if (elem.hasNoDefs(false)) {
				continue;
			}

			//get deleted element initial def element and def file 
			RfDefElement defElement = elem.getDeclaration();
			RfFileDef fileDef = null;
			if (defElement != null && (fileDef = defElement.getDefFile()) != null) {
				//get created file instances for current element't def file 
				List<VlogFileInstance> fileInstances =
						fileInstance.getFileInstances(fileDef.getParserPath());
				RfNamedElement host = null;
				//for each file isntance
				for (VlogFileInstance instance : fileInstances) {
					int offset = -1;
					VlogFileInstance includingPath = instance;
						
					do {
							
						//retrive the scope of the fileinstance (current file/offset combination)
						VlogIncludingScope outScope = (includingPath != null ? includingPath.getIncludingScope() : null);
						//get fileInstance to which the current instance is included
						includingPath = (outScope != null ? outScope.getIncludingInstance() : null);
						//get offset where the current fileinstance is included in the outer one
						offset = (outScope != null ? outScope.getIncludingOffset() : -1);
						///check if the path  of the found fileInstance is also included in the seach project
					} while (includingPath != null && !parserPath.equals(includingPath.getParserPath()));

					if(includingPath == null) {
						//current instance is not included in the project being currently parsed
						continue;
					}
					
					IRfScopeElement scopeElem = null;
					//check if a scope element for the offset of the post-production element exists
					if ((scopeElem = parserfileDef.getScope(offset)) instanceof RfDefElement == false) {
						continue;
					}
					
					//get the first named element 
					host = ((RfDefElement) scopeElem).getNamedElement();

					if(instance.getSemanticScope() == this) {
						//move the semantic scope to the host element
						instance.setSemanticScope(host);
					}
					break;
				}

				if (host != null) {
					host.addMember(elem);
				}
			}
		}
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof RfNamedElement == false) {
			return false;
		}

		return isSameElementPath(this, (RfNamedElement) obj);
	}

    /**
	 * Compares two element paths
	 * 
	 * @param elem1
	 *            due to compare
	 * @param elem2
	 *            due to compare
	 * @return <code>true</code> if the element paths are identical,
	 *         <code>false</code> otherwise
	 */
	private static boolean isSameElementPath(RfNamedElement elem1,
			RfNamedElement elem2) {

		// looping over the scope hierarchy from function to project
		while (true) {
			boolean isNull1 = (elem1 == null);
			boolean isNull2 = (elem2 == null);
			if (isNull1 | isNull2) {
				return isNull1 & isNull2;
			}

			Class<? extends RfNamedElement> customClass1 = elem1
					.getCustomClass();
			Class<? extends RfNamedElement> customClass2 = elem2
					.getCustomClass();
			if (customClass1 != customClass2) {
				return false;
			}

			if (customClass1 == RfProject.class) {
				return true;
			}

			String customName1 = elem1.getCustomName();
			String customName2 = elem2.getCustomName();
			if (!Objects.equals(customName1, customName2)) {
				return false;
			}

			elem1 = elem1.getEnclosingScope();
			elem2 = elem2.getEnclosingScope();
		}
	}

	@Override
	public int hashCode() {
		int result = RfElementPath.segmentHashCode(getCustomClass(), getCustomName());
		return result;
	}

    @Override
	public String getCustomName() {
		return getName();
	} 

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return getClass();
	}

	public RfModule getModule(String name) {
		return getModuleWithPrefix(name, 1, 3);
	}

	public RfProgram getProgram(String name) {
		return getProgramWithPrefix(name, 1, 3);
	}
	
	public RfInterface getInterface(String name) {
		return getInterfaceWithPrefix(name, 1, 3);
	}
	
	public RfFunction getLocalFunction(String name) {
		RfFunction member = getLocalMember(RfFunction.class, name, false);
		if (member != null && !member.isTask()) {
			return member;
		} else {
			return null;
		}
	}
	
	public RfFunction getLocalTask(String name) {
		RfFunction member = getLocalMember(RfFunction.class, name, false);
		if (member != null && member.isTask()) {
			return member;
		} else {
			return null;
		}
	}
	
	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long flags) {
		RfLibrary library = this.getEnclosingLibrary();
		if (library == null) {
			return null;
		} else {
			return library.getBindInstances(this, flags);
		}
	}

	public RfNamedElement getClosestTypeContainer() {
		RfNamedElement closestTypeContainer = this;
		while (closestTypeContainer.getEnclosingScope() != null) {
			if (closestTypeContainer instanceof RfClass || closestTypeContainer instanceof RfModule
					|| closestTypeContainer instanceof RfProgram || closestTypeContainer instanceof RfInterface
					|| closestTypeContainer instanceof RfPackage || closestTypeContainer instanceof RfLibrary
					|| closestTypeContainer instanceof RfDiscipline) {
				return closestTypeContainer;
			}
			closestTypeContainer = closestTypeContainer.getEnclosingScope();
			
		}
		
		return closestTypeContainer;
	}
	


	public RfNamedElement[] getAllTypes(boolean onlyTypes, boolean goInsideSubprograms) {
		// Retrieves all type-compatible entities
		List<RfNamedElement> nestedElements = collectNestedTypes(this, onlyTypes, goInsideSubprograms);

		// Copies the element list into an array of appropriate size
		RfNamedElement[] allCoveredTypes = new RfNamedElement[nestedElements.size() + 1];
		int index = 0;

		// Add this element first
		allCoveredTypes[index++] = this;

		// Add all nested covered types
		Iterator<RfNamedElement> it = nestedElements.iterator();
		while (it.hasNext()) {
			allCoveredTypes[index++] = it.next();
		}

		return allCoveredTypes;
	}
	
	/**
	 * Collects recursively all nested types of the given element.
	 * 
	 * \param startPoint the element whose members are searched
	 * \param onlyTypes true if cover groups are to be collected as well
	 * \param goInsideSubprograms
	 *            true if it should pass through all function/task bodies to
	 *            find nested types, false if it should not enter them
	 * \return The list of nested elements
	 */
	private List<RfNamedElement> collectNestedTypes(RfNamedElement startPoint, boolean onlyTypes, boolean goInsideSubprograms) {
		List<RfNamedElement> retVal = new ArrayList<RfNamedElement>();
		
		Collection<RfNamedElement> members = startPoint.getMembers();
		if (members == null || members.isEmpty()) {
			return retVal;
		}
		
		for (RfNamedElement member : members) {
			// translate transitive elements: for-generate, duplicates
			if (member instanceof RfDuplicate || member instanceof RfGenerateBlock) {
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			}

			// Try the element we found
			if (member instanceof RfLibrary || member instanceof RfInterface || member instanceof RfProgram
					|| member instanceof RfTypeAlias || member instanceof RfModule  || member instanceof RfClass 
					|| member instanceof RfChecker || member instanceof RfPackage) {
				if (member.isPredefined()) {
					continue;
				}
									
				retVal.add(member);
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			} 

			// methods can define types, e.g. cover groups
			if (goInsideSubprograms && (member instanceof RfActionBlock || member instanceof RfFunction)) {
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			}

			if (onlyTypes == true && member instanceof RfCovergroup) {
				retVal.add(member);
				continue;
			}
		}
		
		return retVal;
	}
	
	public RfNamedElement[] getAllTypedefs(boolean onlyCovered) {
		// Retrieves all type aliases
		List<RfNamedElement> typeAliases = collectTypeAliases(this, onlyCovered);

		// Copies the element list into an array of appropriate size
		RfNamedElement[] allTypedefs = new RfNamedElement[(this instanceof RfTypeAlias) ? typeAliases.size() + 1 : typeAliases.size()];
		int index = 0;

		// Add this element first if it is a type alias
		if (this instanceof RfTypeAlias) {
			allTypedefs[index++] = this;
		}

		// Add all typedefs
		Iterator<RfNamedElement> it = typeAliases.iterator();
		while (it.hasNext()) {
			allTypedefs[index++] = it.next();
		}

		return allTypedefs;
	}
	

}
