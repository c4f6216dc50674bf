-- Example main script for the start: uses the pollfish, fyber and colortv libraries and prints
-- every event they send.
print("[lua] androidApiLevel=" .. tostring(androidApiLevel) .. " native_ISANDROIDTV=" .. tostring(native_ISANDROIDTV)
    .. " native_ISFIRETV=" .. tostring(native_ISFIRETV) .. " hasSetNativeBools=" .. tostring(hasSetNativeBools))

local function printEvent(event)
  local fields = {}
  for key, value in pairs(event) do
    fields[#fields + 1] = key .. "=" .. tostring(value)
  end
  table.sort(fields)
  print("[lua] " .. table.concat(fields, " "))
end

pollfish.init({
  appID = "example-pollfish-key",
  listener = function(event)
    printEvent(event)
    if event.phase == "surveyReceived" and not surveyShown then
      surveyShown = true
      print("[lua] hasSurveyAvailable=" .. tostring(pollfish.hasSurveyAvailable()))
      pollfish.show()
    end
  end
})

fyber.init({
  appID = "12345",
  token = "example-security-token",
  listener = function(event)
    printEvent(event)
    if event.phase == "init" and event.status == "success" then
      fyber.load("video")
      fyber.load("interstitial")
    elseif event.status == "loaded" then
      fyber.show(event.phase)
    end
  end
})

colortv.init({
  appID = "example-app",
  isDebug = true,
  listener = function(event)
    printEvent(event)
    if event.phase == "init" and not event.isError then
      colortv.load("Reward")
    elseif event.phase == "loaded" and not event.isError then
      colortv.show(event.placement)
    end
  end
})
