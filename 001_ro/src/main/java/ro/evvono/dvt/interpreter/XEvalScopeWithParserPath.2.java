package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Sequential block scope that carries a parser path used for location descriptions.
 */
public abstract class XEvalScopeWithParserPath extends XSeqBlockEvalScope
{
    protected ParserPath parserPath;

    protected XEvalScopeWithParserPath(IHidOperator operator, IHidEvaluator evaluator,
            BitVectorContext context, IHidEvaluationGuardian guardian, ListContainer<IHidObject> objects)
    {
        super(operator, evaluator, context, guardian, objects);
    }

    public void setParserPath(ParserPath parserPath)
    {
        this.parserPath = parserPath;
    }

    public ParserPath getParserPath()
    {
        return this.parserPath;
    }
    
    /**
     * Human-readable name of the evaluated element. Encrypted elements are never named, and
     * anonymous ones show as a block.
     */
    public String getElementLabel()
    {
        if (this.evaluator == null)
        {
            return "[unknown]";
        }
        
        IRfNamedElement ne = this.evaluator.getNamedElement();
        if (ne == null)
        {
            return "[unknown]";
        }
        else if (ne.isInsideEncrypted())
        {
            return "<encrypted element>";
        }
        else if (ne.isAnonymous())
        {
            return "[block]";
        }
        
        if (this.evaluator instanceof XValueHolder)
        {
            XNamedElement xne = ((XValueHolder) this.evaluator).getXNamedElement();
            if (xne.isEncrypted())
            {
                return "<encrypted element>";
            }
            else
            {
                return xne.getLabel(7);
            }            
        }
        else
        {
            return ne.getFullNameLabel();
        }
    }
    
    @Override
    public String describeLocation(int lineNumber, ParserPath parserPath)
    {
        String path = "[N/A]";
        if (parserPath != null)
        {
            path = parserPath.toString();
        }
        else if (this.parserPath != null)
        {
            path = this.parserPath.toString();
        }
        
        // A lineNumber of -1 or less means "unspecified" and falls back to this scope's own line.
        return DVTStringUtil.concat(getElementLabel(), " at line ", (lineNumber > -1) ? lineNumber : this.lineNumber, " in ", path);
    }
}
