-- The Java side calls these two globals; each hands the call to the handler the app registered.
MLNative = {}

local staticHandlers = {}
local handlers = {}

-- fn(code, ...) answers callbackStatic(className, code, {...}).
function MLNative.registerStatic(className, fn)
	staticHandlers[className] = fn
end

-- fn(code, ...) answers callback(obj, code, {...}); obj is a Java object or its hash code.
function MLNative.register(obj, fn)
	if type(obj) == "userdata" then
		obj = obj:hashCode()
	end
	handlers[obj] = fn
end

function android_enevt_callBackStatic(className, code, ...)
	local fn = staticHandlers[className]
	if fn then
		return fn(code, ...)
	end
end

function android_enevt_callBack(hash, code, ...)
	local fn = handlers[hash]
	if fn then
		return fn(code, ...)
	end
end
