-- The plainest JSON encode and decode, for the plugins that take and return JSON strings.
Json = {}

local escapes = { ['"'] = '\\"', ['\\'] = '\\\\', ['\b'] = '\\b', ['\f'] = '\\f',
	['\n'] = '\\n', ['\r'] = '\\r', ['\t'] = '\\t' }

local function isArray(t)
	local n = 0
	for _ in pairs(t) do n = n + 1 end
	return n == #t
end

function Json.encode(v)
	local t = type(v)
	if v == nil then
		return "null"
	elseif t == "boolean" then
		return tostring(v)
	elseif t == "number" then
		if v == math.floor(v) then return string.format("%d", v) end
		return tostring(v)
	elseif t == "string" then
		return '"' .. v:gsub('[%c"\\]', function(c)
			return escapes[c] or string.format("\\u%04x", c:byte())
		end) .. '"'
	elseif t == "table" then
		local out = {}
		if isArray(v) then
			for i = 1, #v do out[i] = Json.encode(v[i]) end
			return "[" .. table.concat(out, ",") .. "]"
		end
		for k, val in pairs(v) do
			out[#out + 1] = Json.encode(tostring(k)) .. ":" .. Json.encode(val)
		end
		return "{" .. table.concat(out, ",") .. "}"
	end
	error("Json.encode: cannot encode " .. t)
end

local decodeValue

local function skip(s, i)
	return s:find("[^ \t\r\n]", i) or #s + 1
end

local function decodeString(s, i)
	local out, j = {}, i + 1
	while true do
		local c = s:sub(j, j)
		if c == "" then error("Json.decode: unterminated string") end
		if c == '"' then return table.concat(out), j + 1 end
		if c == "\\" then
			local e = s:sub(j + 1, j + 1)
			local map = { b = "\b", f = "\f", n = "\n", r = "\r", t = "\t" }
			if e == "u" then
				local code = tonumber(s:sub(j + 2, j + 5), 16)
				if code < 0x80 then
					out[#out + 1] = string.char(code)
				elseif code < 0x800 then
					out[#out + 1] = string.char(0xC0 + math.floor(code / 64), 0x80 + code % 64)
				else
					out[#out + 1] = string.char(0xE0 + math.floor(code / 4096),
						0x80 + math.floor(code / 64) % 64, 0x80 + code % 64)
				end
				j = j + 6
			else
				out[#out + 1] = map[e] or e
				j = j + 2
			end
		else
			out[#out + 1] = c
			j = j + 1
		end
	end
end

decodeValue = function(s, i)
	i = skip(s, i)
	local c = s:sub(i, i)
	if c == "{" then
		local obj = {}
		i = skip(s, i + 1)
		if s:sub(i, i) == "}" then return obj, i + 1 end
		while true do
			local k
			k, i = decodeString(s, skip(s, i))
			i = skip(s, i)
			if s:sub(i, i) ~= ":" then error("Json.decode: ':' expected at " .. i) end
			obj[k], i = decodeValue(s, i + 1)
			i = skip(s, i)
			c = s:sub(i, i)
			if c == "}" then return obj, i + 1 end
			if c ~= "," then error("Json.decode: ',' expected at " .. i) end
			i = i + 1
		end
	elseif c == "[" then
		local arr = {}
		i = skip(s, i + 1)
		if s:sub(i, i) == "]" then return arr, i + 1 end
		while true do
			arr[#arr + 1], i = decodeValue(s, i)
			i = skip(s, i)
			c = s:sub(i, i)
			if c == "]" then return arr, i + 1 end
			if c ~= "," then error("Json.decode: ',' expected at " .. i) end
			i = i + 1
		end
	elseif c == '"' then
		return decodeString(s, i)
	elseif s:sub(i, i + 3) == "true" then
		return true, i + 4
	elseif s:sub(i, i + 4) == "false" then
		return false, i + 5
	elseif s:sub(i, i + 3) == "null" then
		return nil, i + 4
	end
	local num = s:match("^-?%d+%.?%d*[eE]?[-+]?%d*", i)
	if not num or num == "" then error("Json.decode: unexpected '" .. c .. "' at " .. i) end
	return tonumber(num), i + #num
end

function Json.decode(s)
	local v = decodeValue(s, 1)
	return v
end
